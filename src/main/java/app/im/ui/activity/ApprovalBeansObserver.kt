/*
 * Passes each emitted attachment list to the activity's transmission handler, which must be
 * non-null by then.
 */
package app.im.ui.activity

import ak.im.module.ApprovalAttachmentBean
import ak.rx.BaseObserver

class ApprovalBeansObserver(private val activity: ApprovalDetailsActivity) :BaseObserver<ArrayList<ApprovalAttachmentBean>>(){
    override fun onNext(t: ArrayList<ApprovalAttachmentBean>) {
        activity.transmissionHandler!!.inflateTransmissionData(t)
    }

}
