/*
 * Builds a RedPacketData field by field from a JSON object, and absent page numbers default to
 * zero.
 */
package ak.im.modules.redpacket

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Reads a page of the red-packet history; a missing list stays empty.
 */
class TransDeserializer : JsonDeserializer<RedPacketData> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RedPacketData {
        val obj = json.asJsonObject
        val data = RedPacketData()
        data.currentPage = obj.get("currentPage")?.asInt ?: 0
        data.totalPage = obj.get("totalPage")?.asInt ?: 0
        obj.get("list")?.let {
            // The TypeToken keeps the element type, so Gson makes PocketListItem objects instead
            // of generic maps; a fresh Gson without this adapter reads the rows.
            data.list = Gson().fromJson(it, object : TypeToken<ArrayList<PocketListItem>>() {}.type)
        }
        return data
    }
}
