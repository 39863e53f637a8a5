package app.im.ui.activity

import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import io.reactivex.Observable as A
import io.reactivex.functions.Function

class PhoneContactsMapper<T,R>(val activity: AddPhoneActivity):Function<String,A<List<User>>> {
    override fun apply(it: String): A<List<User>> {
        // Runs initPhoneContacts before loadPhoneUsers. The incoming string is ignored.
        ContactManager.getInstance().initPhoneContacts()
        return A.just(activity.loadPhoneUsers())
    }
}
