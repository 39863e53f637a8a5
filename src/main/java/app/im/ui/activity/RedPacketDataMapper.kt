/*
 * Unwraps a red packet response in an RxJava chain: a nonzero return code throws its description
 * as AKStrException, otherwise the data is returned.
 */
package app.im.ui.activity

import ak.im.module.AKStrException
import ak.im.modules.redpacket.RedPacketData
import ak.im.modules.redpacket.RedPacketResponse

import io.reactivex.functions.Function

object RedPacketDataMapper:Function<RedPacketResponse,RedPacketData>{
    override fun apply(t: RedPacketResponse): RedPacketData {
        if (t.returnCode !=0){
            throw AKStrException(t.description)
        }
        return t.data!!
    }

}
