/*
 * Supplies Gson instances that share one configuration: a fixed date format, lenient parsing and
 * custom deserializers for Workflow and RedPacketData.
 */
package ak.im.uitls

import ak.im.module.Workflow
import ak.im.module.WorkflowDeserializer
import ak.im.modules.redpacket.RedPacketData
import ak.im.modules.redpacket.TransDeserializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.LazyThreadSafetyMode

class GsonUtil {

    companion object {

        @JvmStatic
        val defaultInstance: Gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setLenient()
                .registerTypeAdapter(Workflow::class.java, WorkflowDeserializer())
                .registerTypeAdapter(RedPacketData::class.java, TransDeserializer())
                .create()
        }

        @JvmStatic
        fun akGson(): Gson {
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setLenient()
                .registerTypeAdapter(Workflow::class.java, WorkflowDeserializer())
                .registerTypeAdapter(RedPacketData::class.java, TransDeserializer())
                .create()
            return gson
        }
    }

}
