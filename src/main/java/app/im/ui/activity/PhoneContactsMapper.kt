package app.im.ui.activity

import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import io.reactivex.Observable
import io.reactivex.functions.Function

class PhoneContactsMapper<T,R>(val activity: AddPhoneActivity):Function<String,Observable<List<User>>> {
    override fun apply(it: String): Observable<List<User>> {
        // Runs initPhoneContacts before loadPhoneUsers. The incoming string is ignored.
        ContactManager.getInstance().initPhoneContacts()
        return Observable.just(activity.loadPhoneUsers())
    }
}
