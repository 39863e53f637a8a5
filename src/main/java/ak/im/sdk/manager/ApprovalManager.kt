/*
 * A single shared instance holds with, a nullable string that any caller may read or replace.
 */
package ak.im.sdk.manager

/**
 * Approvals: the approval conversation last opened.
 */
class ApprovalManager private constructor() {
    var with: String? = null

    companion object {
        private val instance = ApprovalManager()

        @JvmStatic
        fun getInstance(): ApprovalManager = instance
    }
}
