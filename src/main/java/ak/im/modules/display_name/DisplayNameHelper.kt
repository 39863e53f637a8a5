/*
 * Builds the text shown for a contact or group member from its remark, group nickname, nickname,
 * login name and organisation name. Group lookups go through chooseDisplayName, whose key order
 * lets getUserDisplayNameWithGroupProhibit drop the group nickname for ordinary members when the
 * group forbids nickname changes; the other getters test the fields inline. The two WithOrg
 * methods append the organisation name from OrgDepartmentManger after an ideographic space and
 * restyle that tail smaller and grey. The overloads taking names resolve the GroupUser or User
 * through GroupManager or ContactManager and then delegate, so a lookup miss ends in the null
 * branch and an empty string.
 */
package ak.im.modules.display_name

import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.GroupManager
import ak.im.utils.Logger
import ak.im.utils.ResourceUtils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * 需要从群维度取名字的任务集中到这里处理
 */
object DisplayNameHelper {

    /**
     * Returns the first non-empty name among the three keys, tried in the order given. A key that
     * is not one of the three names in the map below (such as "") counts as an empty name.
     */
    private fun chooseDisplayName(
        key1: String,
        key2: String,
        key3: String,
        user: GroupUser
    ): String {
        // Each value is already set to "" when its source field is null or empty, so the checks
        // below only need to tell empty from non-empty; for example a member with no group
        // nickname, remark Boss and nickname Li yields Boss when REMARK_NICK_NAME comes first.
        val map = mapOf<String, String>(
            "GROUP_NICK_NAME" to if (!user.getmNickname().isNullOrEmpty()) user.getmNickname() else "",
            "REMARK_NICK_NAME" to if (!user.user.remarkNickName.isNullOrEmpty()) user.user.remarkNickName else "",
            "USER_NICK_NAME" to if (!user.user.nickName.isNullOrEmpty()) user.user.nickName else ""
        )
        if (!map[key1].isNullOrEmpty()) return map[key1]!!
        if (!map[key2].isNullOrEmpty()) return map[key2]!!
        // The third key is returned even when its value is empty, and a key missing from the map
        // gives "", so the result is never null.
        return map[key3] ?: ""
    }

    /**
     * 获取群中用户显示名(带组织结构)-
     * 群中用户显示名,优先级为:备注->群中昵称->用户昵称
     * @param groupUser GroupUser
     * @return String
     */
    @JvmStatic
    fun getGroupUserDisplayNameWithOrg(
        groupUser: GroupUser?,
        group: Group
    ): SpannableString {
        if (groupUser == null) {
            Logger.e("DisplayNameHelper", "groupUser is null")
            return SpannableString("")
        }
        // The name part follows the group's nickname-prohibition rules, so an ordinary member of a
        // restricted group shows no group nickname here.
        val userDisplayName = getUserDisplayNameWithGroupProhibit(groupUser, group)
        val orgString = OrgDepartmentManger.getGroupUserSimpleOrgName(groupUser)
        if (TextUtils.isEmpty(orgString)) {
            return SpannableString(userDisplayName)
        }
        // Worked example: name Li (2 chars), the ideographic space (1) and org Dev (3) give a
        // 6-char string; both spans run from 2 to 6, so the space and the org name are styled
        // while the name keeps its normal look.
        val wholeString = userDisplayName + "\u3000" + orgString
        val spannable = SpannableString(wholeString)
        // The true flag makes 10 a density-independent size; the colour is opaque grey.
        val span1 = AbsoluteSizeSpan(10, true)
        val span2 = ForegroundColorSpan(Color.parseColor("#FF999999"))
        // INCLUSIVE_INCLUSIVE means text later inserted at either boundary of the tail also takes
        // the style.
        spannable.setSpan(span1, userDisplayName.length, wholeString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(span2, userDisplayName.length, wholeString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }

    /**
     * 获取群聊中用户显示名(不带组织结构) 优先级:备注-->群昵称-->用户昵称-->userName
     */
    @JvmStatic
    fun getGroupUserDisplayNameWithoutOrgGroup(
        groupUser: GroupUser?
    ): String {
        if (groupUser == null) {
            Logger.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        val remark = groupUser.user.remarkNickName
        if (!remark.isNullOrEmpty()) return remark
        val groupNick = groupUser.getmNickname()
        if (!groupNick.isNullOrEmpty()) return groupNick
        val nickName = groupUser.user.nickName
        if (!nickName.isNullOrEmpty()) return nickName
        // Only when remark, group nickname and nickname are all empty does the login name, passed
        // through User.getModifiedNickname, become the result.
        return User.getModifiedNickname(groupUser.user.name)
    }

    /**
     * 不使用备注 优先级:群昵称-->用户昵称-->userName
     */
    @JvmStatic
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser: GroupUser?): String {
        if (groupUser == null) {
            Logger.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        // Same chain as getGroupUserDisplayNameWithoutOrgGroup minus the remark, so a contact's
        // private remark never shows here.
        val groupNick = groupUser.getmNickname()
        if (!groupNick.isNullOrEmpty()) return groupNick
        val nickName = groupUser.user.nickName
        if (!nickName.isNullOrEmpty()) return nickName
        return User.getModifiedNickname(groupUser.user.name)
    }

    /**
     * 群聊中用户显示名(群开启禁止修改昵称时)  群主或群管理员:备注->群昵称->用户昵称
     * 普通群员:备注->用户昵称
     */
    @JvmStatic
    fun getUserDisplayNameWithGroupProhibit(groupUser: GroupUser?, mGroup: Group): String {
        if (groupUser == null) {
            Logger.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        // When the group allows nickname changes, every member, owner or not, uses remark, then
        // group nickname, then nickname.
        if (mGroup.isProhibitedNickname()) {
            // The member's role is checked by passing their login name to the group.
            return if (mGroup.isOwnerOrManager(groupUser.user.name)) {
                chooseDisplayName("REMARK_NICK_NAME", "GROUP_NICK_NAME", "USER_NICK_NAME", groupUser)
            } else {
                // The empty third key means that if both remark and nickname are empty the result
                // is "", with no login-name fallback as in the WithoutOrgGroup getters.
                chooseDisplayName("REMARK_NICK_NAME", "USER_NICK_NAME", "", groupUser)
            }
        } else {
            return chooseDisplayName("REMARK_NICK_NAME", "GROUP_NICK_NAME", "USER_NICK_NAME", groupUser)
        }
    }

    /**
     * 获取用户显示名(带组织结构)
     */
    @JvmStatic
    fun getUserDisplayNameWithOrg(user: User?): SpannableString {
        if (user == null) {
            Logger.e("DisplayNameHelper", "user is null")
            return SpannableString("")
        }
        // Outside a group only remark, nickname and login name count; the same tail styling as the
        // group version follows.
        val userDisplayName = getUserDisplayNameWithoutOrgGroup(user)
        val orgString = OrgDepartmentManger.getUserSimpleOrgName(user)
        if (TextUtils.isEmpty(orgString)) {
            return SpannableString(userDisplayName)
        }
        val wholeString =  userDisplayName + "\u3000" + orgString
        val spannable = SpannableString(wholeString)
        val span1 = AbsoluteSizeSpan(10, true)
        val span2 = ForegroundColorSpan(Color.parseColor("#FF999999"))
        spannable.setSpan(span1, userDisplayName.length, wholeString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(span2, userDisplayName.length, wholeString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannable
    }

    /**
     * 获取用户显示名(不带组织结构) 优先级:备注-->用户昵称-->userName
     */
    @JvmStatic
    fun getUserDisplayNameWithoutOrgGroup(user: User?): String {
        if (user == null) {
            Logger.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        val remark = user.remarkNickName
        if (!remark.isNullOrEmpty()) return remark
        val nickName = user.nickName
        if (!nickName.isNullOrEmpty()) return nickName
        return User.getModifiedNickname(user.name)
    }

    /**
     * 获取用于水印显示的名字 (组织+昵称)
     */
    @JvmStatic
    fun getWatermarkName(groupUser: GroupUser?): String {
        if (groupUser == null) {
            Logger.e("OrgDepartmentManger", "getWatermarkName groupUser is null")
            return ""
        }
        // The org name seeds the builder; if it is empty the nickname is appended bare, otherwise
        // through getStringWithSymbolPrefix, so a lone nickname gets no prefix. For example org
        // Dev and nickname Li give Dev followed by getStringWithSymbolPrefix(Li).
        val watermarkNameSB = StringBuilder(groupUser.user.simpleOrgName)
        return watermarkNameSB
            .append(if (TextUtils.isEmpty(watermarkNameSB)) groupUser.userNickname else ResourceUtils.getStringWithSymbolPrefix(groupUser.userNickname)).toString()
    }

    /**
     * 获取用于水印显示的名字 (组织+昵称)
     */
    @JvmStatic
    fun getWatermarkName(user: User?): String {
        if (user == null) {
            Logger.e("OrgDepartmentManger", "getWatermarkName user is null")
            return ""
        }
        // Same composition as the GroupUser overload, but it reads nickName from the User instead
        // of the member's userNickname.
        val watermarkNameSB = StringBuilder(user.simpleOrgName)
        return watermarkNameSB
            .append(if (TextUtils.isEmpty(watermarkNameSB)) user.nickName else ResourceUtils.getStringWithSymbolPrefix(user.nickName)).toString()
    }

    /**
     * 按用户名和群名获取群中用户显示名(不使用备注)
     */
    @JvmStatic
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(
        userName: String?,
        groupName: String?
    ): String {
        if (userName.isNullOrEmpty()) {
            Logger.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        // A missing group or member leaves groupUser null, which the delegate logs and turns into
        // "".
        val group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        val groupUser = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser)
    }
    /**
     * 按用户名获取用户显示名 优先级:备注-->用户昵称-->userName
     */
    @JvmStatic
    fun getUserDisplayNameWithoutOrgGroup(name: String?): String {
        // Unlike the User overload, a null name is not rejected up front; it goes to the lookup,
        // and any miss returns "".
        val user = ContactManager.getInstance().getUserByName(name, false)
        if (user == null) {
            Logger.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        val remark = user.remarkNickName
        if (!remark.isNullOrEmpty()) return remark
        val nickName = user.nickName
        if (!nickName.isNullOrEmpty()) return nickName
        return User.getModifiedNickname(user.name)
    }

    /**
     * 按用户名和群名获取群中用户显示名
     */
    @JvmStatic
    fun getGroupUserDisplayNameWithoutOrgGroup(
        userName: String?,
        groupName: String?
    ): String {
        // An empty name returns before any group lookup happens.
        if (userName.isNullOrEmpty()) {
            Logger.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        val group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        val groupUser = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroup(groupUser)
    }
}
