/*
 * TransDeserializer fills it; page numbers default to zero and the list to empty.
 */
package ak.im.modules.redpacket

/**
 * One page of the red-packet history.
 */
class RedPacketData {
    var currentPage: Int = 0
    var totalPage: Int = 0
    var list: ArrayList<PocketListItem> = ArrayList()
}
