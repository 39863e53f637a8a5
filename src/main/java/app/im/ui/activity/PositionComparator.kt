/*
 * Orders items by RankedSignInfo position, ascending; any item that is not a RankedSignInfo throws
 * on the cast.
 */
package app.im.ui.activity

import ak.im.module.RankedSignInfo
import java.util.Comparator

class PositionComparator<T>():Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as RankedSignInfo).position, (o2 as RankedSignInfo).position)
    }
}
