package ak.im.module

import com.asim.protobuf.Akeychat

/**
 * A member's sign-in entry in a group's ranking, with its 1-based rank in the server's order.
 */
class RankedSignInfo(val userMucSignInInfo: Akeychat.UserMucSignInInfo, val position: Int)
