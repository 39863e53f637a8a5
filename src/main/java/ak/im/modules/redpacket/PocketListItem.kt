/*
 * Holds one history row as Gson fills it, and unset fields keep zero or null.
 */
package ak.im.modules.redpacket

/**
 * One row of the red-packet history: type 1 sent, 2 opened, 3 returned.
 */
class PocketListItem {
    var type: Int = 0
    var money: String? = null
    var time: String? = null
    var spanTime: Long = 0
    var num: Int = 0
}
