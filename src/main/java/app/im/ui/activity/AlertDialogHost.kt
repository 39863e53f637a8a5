package app.im.ui.activity

/**
 * The dialog listeners' host is the screens' helper.
 */
typealias AlertDialogHost = IBaseActivity
