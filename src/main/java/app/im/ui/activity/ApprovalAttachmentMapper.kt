/*
 * Fills in each approval attachment's local path and state before the list reaches the screen. A
 * path stored for the approval is preferred; otherwise one is built in the global cache from the
 * bean's subDir and fileName. The same list is changed in place and returned.
 */
package app.im.ui.activity

import ak.im.module.ApprovalAttachmentBean
import ak.im.sdk.manager.MessageManager
import ak.im.utils.FileUtils
import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import io.reactivex.functions.Function
import java.io.File

class ApprovalAttachmentMapper(private val activity: ApprovalDetailsActivity) :Function<ArrayList<ApprovalAttachmentBean>, ArrayList<ApprovalAttachmentBean>>{
    override fun apply(t: ArrayList<ApprovalAttachmentBean>): ArrayList<ApprovalAttachmentBean> {
        val attachments:JSONArray?=MessageManager.getAttachPathList(activity.approvalId)
        var i=0
        t.forEach {
            var path:String?=""
            // stored paths are only used when they line up one to one with the beans
            if (attachments!=null&&t.size==attachments.size){
                path=attachments.getString(i++)
            }
            // An empty or invalid stored path falls back to the cache location, as does every bean
            // when the stored list is null or differs in size.
            if (!TextUtils.isEmpty(path)&& FileUtils.checkPathValid(path)){
                it.localPath=path
            }else {
                it.localPath=FileUtils.getGlobalCachePath()+it.subDir+File.separator+it.fileName
            }
            // The state depends only on whether the chosen path passes checkPathValid: 5 if it
            // fails, 7 if it passes.
            if (!FileUtils.checkPathValid(it.localPath)){
                it.state=5
            }else {
                it.state=7
            }

        }
        return t
    }

}
