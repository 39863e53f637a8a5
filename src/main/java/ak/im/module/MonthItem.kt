package ak.im.module

/** The month wheel's item is the date pick item. */
typealias MonthItem = DatePickItem
