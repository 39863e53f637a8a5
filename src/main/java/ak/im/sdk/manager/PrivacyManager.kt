/*
 * Holds the logged-in user's privacy switches in a PrivacyConfig, together with the server-set
 * rules on showing and searching by phone number. loadFromServer fetches all of them in one
 * protobuf IQ query and copies them here and onto the current user. It then posts events so that
 * screens refresh. setPrivacySwitch and getPrivacySwitch map the same six key strings to the
 * config fields, so a screen can read and write a switch by name. The setters with private set can
 * be changed only by loadFromServer, except for securityPhone, which setSecurityPhone also writes.
 */
package ak.im.sdk.manager

import ak.event.CustomServiceConfigEvent
import ak.event.PhoneUpdateEvent
import ak.event.SearchSwitchUpdateEvent
import ak.event.UserOptionEvent
import ak.im.module.PrivacyConfig
import ak.im.utils.EventBusUtils
import ak.im.utils.Logger
import app.smack.ProtobufIQ
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ

/**
 * The logged-in user's privacy switches, their security phone and what the server allows, as the
 * server keeps them: read after login, and changed here as the server accepts a change.
 */
class PrivacyManager private constructor() {
    val config = PrivacyConfig()
    var securityPhone: String = ""
        private set
    var isShowNumberBySystem = false
        private set
    var isAllowShowNumberByUser = false
        private set
    var isSearchByPhoneSystem = false
        private set
    var isAllowSearchByPhoneDefined = false
        private set
    var isSupportCustomService = false
        private set

    companion object {
        private const val TAG = "PrivacyManager"
        const val NS = "http://akey.im/protocol/xmpp/iq/myprivateinfo"
        private val instance = PrivacyManager()

        @JvmStatic
        fun getInstance(): PrivacyManager = instance
    }

    /** key: sendRecvReadReceipts, sendDestroyReceipts, showReceiptsLabel, phonesearch, akeyidsearch or pushsoundswitch. */
    fun setPrivacySwitch(on: Boolean, key: String) {
        // An unknown key changes nothing and is only logged.
        when (key) {
            "sendRecvReadReceipts" -> config.isRecvAndReadReceipts = on
            "sendDestroyReceipts" -> config.isDestroyReceipts = on
            "showReceiptsLabel" -> config.isShowReceipts = on
            "phonesearch" -> config.isSearchPhoneNums = on
            "akeyidsearch" -> config.isSearchAsimIds = on
            "pushsoundswitch" -> config.isMessageNoticeVoice = on
            else -> Logger.w(TAG, "unknown privacy switch $key")
        }
    }

    /**
     * An unknown key reads as false, the same as a switch that is off.
     */
    fun getPrivacySwitch(key: String): Boolean = when (key) {
        "sendRecvReadReceipts" -> config.isRecvAndReadReceipts
        "sendDestroyReceipts" -> config.isDestroyReceipts
        "showReceiptsLabel" -> config.isShowReceipts
        "phonesearch" -> config.isSearchPhoneNums
        "akeyidsearch" -> config.isSearchAsimIds
        "pushsoundswitch" -> config.isMessageNoticeVoice
        else -> false
    }

    fun setSecurityPhone(phone: String) {
        securityPhone = phone
    }

    /** Reads the switches and the own public fields from the server; false when they don't come. */
    fun loadFromServer(): Boolean {
        return try {
            // Parsing comes before any field is written, so a failed request or an unparsable
            // reply leaves every value as it was and returns false.
            val response = Akeychat.MyPrivateInfoQueryResponse.parseFrom(ProtobufIQ.request("myprivateinfo", "$NS#query",
                    Akeychat.MyPrivateInfoQueryRequest.getDefaultInstance(), IQ.Type.get))
            val info = response.info
            config.isRecvAndReadReceipts = info.sendRecvReadReceipts
            config.isDestroyReceipts = info.sendDestroyReceipts
            config.isShowReceipts = info.showReceiptsLabel
            config.isSearchAsimIds = info.akeyidsearch
            config.isSearchPhoneNums = info.phonesearch
            config.isMessageNoticeVoice = info.pushsoundswitch
            securityPhone = info.securityPhone
            isShowNumberBySystem = info.showNumberBySystem
            isAllowShowNumberByUser = info.allowShowNumberByUser
            isSearchByPhoneSystem = info.searchByPhoneSystem
            isAllowSearchByPhoneDefined = info.allowSearchByPhoneDefined
            isSupportCustomService = info.supportCustomService
            // When no user is loaded yet, this step is skipped and only the manager's own fields
            // are updated; showPhoneNumber is stored on the user in its string form.
            UserManager.getInstance().userMe?.let {
                it.setShowPhoneNumber(info.showPhoneNumber.toString())
                it.isScreenShotPunish = info.screenShotPunish
                it.securityPhone = info.securityPhone
                it.akeyId = info.akeyId
                it.versionCode = info.versioncode
            }
            // All events are posted only after every field above is set, so listeners read the new
            // values; the options below are numbered from 1 in list order, so 3 is showPhoneNumber
            // and 7 is screenShotPunish.
            EventBusUtils.sendEvent(CustomServiceConfigEvent())
            // the options (UserOptionEvent's 1..7), the phone's visibility and the rules for finding by phone, as the server has them now
            listOf(info.sendRecvReadReceipts, info.sendDestroyReceipts, info.showPhoneNumber, info.showReceiptsLabel, info.akeyidsearch,
                    info.phonesearch, info.screenShotPunish).forEachIndexed { i, on -> EventBusUtils.sendEvent(UserOptionEvent(i + 1, on)) }
            EventBusUtils.sendEvent(PhoneUpdateEvent())
            EventBusUtils.sendEvent(SearchSwitchUpdateEvent())
            true
        } catch (e: Exception) {
            // Any exception, from the request, the parsing or an event listener, ends here and the
            // method returns false.
            Logger.w(TAG, "private info not loaded:$e")
            false
        }
    }
}
