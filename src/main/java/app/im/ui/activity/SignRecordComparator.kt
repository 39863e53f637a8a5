/*
 * Orders records by signinTime, ascending through compareValues, so an earlier time sorts first.
 */
package app.im.ui.activity

import com.asim.protobuf.Akeychat

/**
 * Sign-in records, earliest first.
 */
class SignRecordComparator : Comparator<Akeychat.MucSignInUserRecord> {
    override fun compare(o1: Akeychat.MucSignInUserRecord, o2: Akeychat.MucSignInUserRecord) = compareValues(o1.signinTime, o2.signinTime)
}
