/*
 * Formats organisation text for users and group members, and fills in hierarchical organisation
 * names for a list of org entries. All working methods live in the companion object as static
 * helpers, and none reads the singleton instance that getInstance returns. setDetailOrgNameInList
 * is the one method that changes its input: it walks entries level by level so each child can
 * build on a parent name already written in an earlier pass.
 */
package ak.im.modules.display_name

import ak.im.module.GroupUser
import ak.im.module.OrganizationBean
import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import ak.im.utils.Logger
import ak.im.utils.ResourceUtils
import ak.im.uitls.GsonUtil

import android.text.TextUtils

/**
 * 组织机构信息管理类
 */
class OrgDepartmentManger private constructor() {

    /**
     * The JVM initialises Holder on its first use, and Kotlin's default lazy adds synchronized
     * initialisation on top, so getInstance hands out one shared object.
     */
    private object Holder {
        val INSTANCE = OrgDepartmentManger()
    }

    companion object {
        private val lazyInstance: Lazy<OrgDepartmentManger>
            = lazy { Holder.INSTANCE }

        fun getInstance(): OrgDepartmentManger {
            return lazyInstance.value
        }

        /**
         * 获取群中用户组织机构信息(简化版,展示用)
         */
        @JvmStatic
        fun getGroupUserSimpleOrgName(groupUser: GroupUser?): String {
            if (groupUser == null) {
                Logger.e("OrgDepartmentManger", "getGroupUserSimpleOrgName groupUser is null")
                return ""
            }
            // The org name is copied into a StringBuilder and straight back out, so the result
            // equals the text of getmOrgName.
            val simpleOrgName = groupUser.user.getmOrgName()
            val sb = StringBuilder(simpleOrgName)
            return sb.toString()
        }

        /**
         * 获取群聊信息
         */
        @JvmStatic
        fun getNewGroupData(user: User?): String? {
            if (user == null) {
                Logger.e("OrgDepartmentManger", "user is null")
                return null
            }
            // The JSON is built from ContactManager's userMe.newGroup using the app's Gson setup;
            // a null argument returns null instead of JSON.
            val gson = GsonUtil.akGson()
            val mContactManager = ContactManager.getInstance()
            val userMe: User = mContactManager.userMe
            return gson.toJson(userMe.newGroup)
        }

        /**
         * 获取用户(列表)中属性
         * 组织信息-群组信息-职务
         */
        @JvmStatic
        fun getDetailOrgNameWithGroupDuty(user: User?): String {
            if (user == null) {
                Logger.e("OrgDepartmentManger", "user is null")
                return ""
            }
            // Parts are joined in the order detail org, group, duty, and each part after the first
            // non-empty one goes through getStringWithSymbolPrefix. For example an empty detail
            // org with group Team and duty Lead gives Team followed by
            // getStringWithSymbolPrefix(Lead).
            val sb = StringBuilder(user.detailOrgName)
            sb.append(if (TextUtils.isEmpty(sb)) user.getmGroup() else ResourceUtils.getStringWithSymbolPrefix(user.getmGroup()))
            sb.append(if (TextUtils.isEmpty(sb)) user.duty else ResourceUtils.getStringWithSymbolPrefix(user.duty))
            return sb.toString()
        }

        /**
         * 获取用户组织机构信息(简化版,展示用)
         */
        @JvmStatic
        fun getUserSimpleOrgName(user: User?): String {
            if (user == null) {
                Logger.e("OrgDepartmentManger", "getUserSimpleOrgNameWithGroupDuty user is null")
                return ""
            }
            val simpleOrgName = user.getmOrgName()
            val sb = StringBuilder(simpleOrgName)
            return sb.toString()
        }

        /**
         * 组织显示-转换
         */
        @JvmStatic
        fun setDetailOrgNameInList(orgBeanList: ArrayList<OrganizationBean>): ArrayList<OrganizationBean> {
            // groupBy keeps input order inside each level, and LevelComparator sets the order of
            // the levels in the sorted map, which is also the order of the returned list.
            val groupedByLevel = orgBeanList.groupBy { it.level }
            val sortedGroupedByLevel = groupedByLevel.toSortedMap(LevelComparator())
            val res = ArrayList<OrganizationBean>()
            for ((_, orgList) in sortedGroupedByLevel) {
                orgList.forEach {
                    // The parent is searched across the whole input list, but its detailOrgName is
                    // read as it stands at this moment. Only parents in a level handled earlier,
                    // or that already hold a value, add their path. Example: parent HQ handled
                    // first gets HQ, then its child Sales gets HQ-Sales.
                    val parentOrgBean = orgBeanList.firstOrNull { org -> org.id == it.getmParentId() }
                    val detailOrgName = parentOrgBean?.detailOrgName
                    val orgDisplayName = parentOrgBean?.getmDepartmentDisplayName()

                    if (!detailOrgName.isNullOrEmpty()) {
                        it.detailOrgName = detailOrgName + "-" + it.displayName
                        it.orgDisplayName = orgDisplayName + "-" + it.displayName
                    } else {
                        it.detailOrgName = it.displayName
                        it.orgDisplayName = it.displayName
                    }
                    it.simpleOrgDisplayName = it.displayName
                }
                // Entries are changed in place, so the returned list holds the same objects as the
                // input; an empty input gives an empty list.
                res.addAll(orgList)
            }
            return res
        }


        /**
         * 控制是否隐藏组织架构（默认不隐藏）
         */
        @JvmStatic
        fun hideOrg(): Boolean{
            // The value is fixed in code; no setting or state is read.
            return false
        }

    }
}
