/*
 * The emitted Boolean is ignored; every emission, true or false, loads the activity's phone
 * contacts.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class ContactPermissionConsumer<T>(val activity: AddPhoneActivity) :Consumer<Boolean> {
    override fun accept(t: Boolean) {
        activity.loadPhoneContacts()
    }

}
