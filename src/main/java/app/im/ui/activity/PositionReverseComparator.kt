/*
 * Orders RankedSignInfo items by position, descending, by swapping the operands; other item types
 * throw on the cast.
 */
package app.im.ui.activity

import ak.im.module.RankedSignInfo
import java.util.Comparator

class PositionReverseComparator<T>():Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as RankedSignInfo).position, (o1 as RankedSignInfo).position)
    }
}
