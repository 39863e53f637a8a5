/*
 * Toggles the folder preview's select mode on each click; nothing happens while folderAdapter is
 * null.
 */
package app.im.ui.activity

import android.view.View

class FolderPreviewClickListener(private val activity: FolderPreviewActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.folderAdapter?.run {
            if (isSelectMode) activity.exitSelectMode()
            else activity.enterSelectMode()
        }
    }
}
