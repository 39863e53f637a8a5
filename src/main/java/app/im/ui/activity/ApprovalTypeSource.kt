/*
 * Builds the approval menu entries for an Rx Observable. It adds a delete-local entry to the
 * supplied SparseArray, copies every entry out in key order, emits that list once and completes.
 * The caller's array is changed as a side effect.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.MenuItem
import ak.im.utils.Logger
import android.util.SparseArray
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ApprovalTypeSource<T>(private val activity: ApprovalNotificationActivity, private val array: SparseArray<MenuItem>) :
        ObservableOnSubscribe<java.util.ArrayList<MenuItem>> {
    override fun subscribe(emitter: ObservableEmitter<java.util.ArrayList<MenuItem>>) {
        val deleteLocal = this.activity.getString(R.string.delete_local)
        // the "delete local" entry is stored under its own id 6
        this.array.put(6, MenuItem(6, deleteLocal))
        // SparseArray keeps its keys sorted, so index i walks the keys in ascending order. Entry 6
        // therefore lands by its key, not last, and put replaces any entry already stored at 6.
        val datas = ArrayList<MenuItem>(this.array.size())
        for (i in 0 until this.array.size()) {
            val key = this.array.keyAt(i)
            datas.add(this.array.get(key))
        }
        Logger.i(ApprovalNotificationActivity.TAG, "check thread-normal:" + Thread.currentThread().name)
        emitter.onNext(datas)
        emitter.onComplete()
    }
}
