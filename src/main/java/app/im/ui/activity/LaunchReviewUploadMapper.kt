/*
 * Runs after a review is created and links any already uploaded attachments to the new review id
 * in MessageManager. It then passes the creation response on unchanged, so later stages still
 * receive it.
 */
package app.im.ui.activity

import ak.im.sdk.manager.MessageManager
import com.asim.protobuf.Akeychat.MucReviewCreateResponse
import io.reactivex.functions.Function

/**
 * 附件上传回调处理类
 * 实现 Function 接口，用于处理电子评审创建成功后的附件上传逻辑
 */
internal class LaunchReviewUploadMapper(private val activity: LaunchReviewActivity) : Function<MucReviewCreateResponse, MucReviewCreateResponse> {

    /**
     * 应用方法，处理电子评审创建响应和附件上传结果
     * @param res 电子评审创建成功的响应对象
     * @return 透传的原始响应对象
     */
    override fun apply(res: MucReviewCreateResponse): MucReviewCreateResponse {
        // 获取已上传的附件列表
        val beans = activity.mUploadPresenter.getUploadedTransmissionBean()

        // 将附件信息保存到消息管理器中
        if (beans != null) {
            // A null or empty attachment list saves nothing. Every path returns the same response
            // object.
            if (beans.size == 0) {
                // 附件列表为空，直接返回
                return res
            }

            // 将附件列表保存到电子评审消息的附件记录中
            MessageManager.addVoteOrReviewAttachPathList(res.mucReviewId.toString(), beans)
        }

        // 透传电子评审创建对象: 将原始响应对象返回
        return res
    }
}
