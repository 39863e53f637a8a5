/*
 * Shows one group member's sign-in calendar and totals for a group, and lets the current user sign
 * in for today. onCreate reads the member and group names from the intent, then calls initData to
 * wire the views and set the month bounds, then getSignData to load records in the background. On
 * the UI thread, dealSignData fills the shared map of marked days, counts this month's sign-ins,
 * finds today's record and lowers the scroll bound to the earliest record's month, and then the
 * map is pushed to the calendar. setScrollTime pages between that bound and the current month,
 * while signIn adds today to the map and raises the three counters by one.
 */
package app.im.ui.activity

import ak.view.ViewUtils
import ak.im.R
import ak.im.module.User
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.SignManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.DateUtil
import ak.im.utils.Logger

import android.os.Bundle
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.asim.protobuf.Akeychat
import com.haibin.calendarview.Calendar

import java.util.Date

import kotlinx.android.synthetic.main.activity_sign_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SignDetailActivity : SwipeBackActivity() {

    /**
     * Looked up by the intent's name extra; when the lookup returns null an empty User is used
     * instead.
     */
    lateinit var user: User
    /**
     * Only when this is true does the loaded data change the sign button's state.
     */
    private var isMe = false
    lateinit var groupName: String
    /**
     * Month currently shown in the calendar header; setScrollTime moves it one step at a time.
     */
    private var showYear : Int = 0
    private var showMonth : Int = 0
    /**
     * Lower scroll bound. It starts at the current month and dealSignData moves it back to the
     * earliest record's month.
     */
    private var minYear = 0
    private var minMonth = 0
    /**
     * Time of today's record, used to fill sign_time when the view opens already signed.
     */
    private var currentSign : Long = 0
    private var currentMonthSignTimes = 0
    /**
     * Days to mark on the calendar, keyed by the Calendar's toString(), so several records on one
     * day give a single entry.
     */
    lateinit var map: HashMap<String,Calendar>
    private var isSign = false
    /**
     * True when opened from the rank list; set in initData and read later in the load callback.
     */
    var from : Boolean = false

    val TAG = "SignDetailActivity"

    /**
     * initData must run before getSignData, because map and from are set there and the load
     * callback reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail)
        val name = intent.getStringExtra("name")
        groupName = intent.getStringExtra("groupName")
        user = ContactManager.getInstance().getUserInfoByName(name) ?: User()
        isMe = ContactManager.getInstance().isUserMebyJID(user.getJID())
        initData()
        getSignData()
    }

    /**
     * Shows a progress dialog and fetches the records off the main thread. On the UI thread it
     * stops early on a null response, on a non-zero returnCode (showing its description) or on an
     * empty record list; otherwise it fills the counters and the calendar.
     */
    private fun getSignData(){
        getIBaseActivity().showPGDialog("")
        doAsync {
            val response = SignManager.getInstance().getSingleSignDataFromServer(groupName,user.getName())
            uiThread {
                getIBaseActivity().dismissPGDialog()
                if (response == null ) {
                    Logger.d(TAG,"response is null")
                    return@uiThread
                }
                if (response.result.returnCode != 0) {
                    getIBaseActivity().showToast(response.result.description)
                    return@uiThread
                }
                val recordList = response.recordList
                if (recordList == null || recordList.isEmpty()) {
                    return@uiThread
                }
                dealSignData(response.recordList)
                sign_continu.text = response.continuousSigninCount.toString()
                sign_cumulative.text = response.allSigninCount.toString()
                calendarView.setSchemeDate(map)
                sign_current.text = currentMonthSignTimes.toString()
                // Only the user's own calendar, opened directly rather than from the rank list,
                // gets a sign button state.
                if (isMe && !from) {
                    if (isSign) {
                        signBtn.isEnabled = false
                        signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity,R.color.black_33))
                        signBtn.setBackgroundResource(R.drawable.btn_gray_rectangle_sign)
                        signBtn.text = getString(R.string.group_sign_in_today)
                        // If the formatted time contains a space, the second space-separated part
                        // is shown; otherwise the whole string is.
                        val mdhm = DateUtil.getMDHM(currentSign)
                        val time = mdhm.split(" ")
                        val textTime = if (time.size > 1){
                            time[1]
                        } else {
                            mdhm
                        }
                        sign_time.text = getString(R.string.sign_detail_time,textTime)
                        ViewUtils.visible(sign_time)
                    } else {
                        signBtn.isEnabled = true
                        signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity,R.color.white))
                        signBtn.setBackgroundResource(R.drawable.btn_positive_selector)
                        ViewUtils.gone(sign_time)
                    }
                }
            }
        }
    }

    /**
     * Both the shown month and the lower bound start at the calendar's current month, so scrolling
     * is blocked until records lower the bound.
     */
    private fun initData() {
        tv_title_back.setOnClickListener(SignDetailFinishClickListener(this))
        AvatarManager.getInstance().displayUserAvatar(user, head_user_calendar)
        user_name.text = user.nickName
        user_number.text = user.akeyId
        calendarView.setMonthViewScrollable(false)
        showYear = calendarView.curYear
        showMonth = calendarView.curMonth
        minYear = calendarView.curYear
        minMonth = calendarView.curMonth
        calendar_time_text.text = getString(R.string.sign_detail_date,calendarView.curYear,calendarView.curMonth)
        calendar_last_month.setOnClickListener(SignDetailScrollBackListener(this))
        calendar_next_month.setOnClickListener(SignDetailScrollForwardListener(this))
        signBtn.setOnClickListener(SignDetailGroupClickListener(this))
        map = HashMap()
        // With no group the activity finishes and returns early, so the rank listener and the from
        // flag are never set.
        val group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        if (group == null) {
            finish()
            Logger.d(TAG,"group is null  finished")
            return
        }
        rank.setOnClickListener(SignRankOpenClickListener(this,group))
        // The rank entry is shown when the group's sign-ins are public or the current user owns
        // the group.
        val isOwner = group.isPublicOfSign || group.isOwner(UserManager.getInstance().userMe.jid)
        when(isOwner){
            true -> ViewUtils.visible(rank)
            false -> ViewUtils.gone(rank)
        }
        // Opened from the sign rank list: read-only view of another member
        from = (intent.getIntExtra("from",0) == SignRankListActivity::class.hashCode())
        // A read-only view hides the sign button and sign time and shows the member's number
        // instead.
        if (from) {
            ViewUtils.gone(rank)
            ViewUtils.visible(one)
            ViewUtils.visible(user_number)
            ViewUtils.gone(signBtn)
            ViewUtils.gone(sign_time)
        } else {
            ViewUtils.gone(one)
            ViewUtils.gone(user_number)
            ViewUtils.visible(signBtn)
        }
    }

    /**
     * Only year, month and day are set, and this Calendar's toString() becomes the map key.
     */
    private fun setSchemeCalendar(year: Int,month: Int, day:Int) : Calendar{
        val calendar= Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }

    /**
     * i is the month step. Wrapping resets the month to exactly 1 or 12, which matches a one-month
     * step: going back from January of year Y gives December of Y-1.
     */
    fun setScrollTime(i: Int) {
        var to_month  = showMonth + i
        var to_year = showYear
        if (to_month > 12) {
            to_month = 1
            to_year++
        } else if (to_month <= 0) {
            to_month = 12
            to_year --
        }
        Logger.d(TAG,"to month: $to_month  to  year: $to_year" + "\n  minYear: $minYear" + "  minMonth: $minMonth")
        // Months are compared as year*12+month. For example, December of Y-1 is Y*12, which is
        // rejected when the earliest record falls in January of Y (Y*12+1). A rejected step leaves
        // the header and the shown month unchanged.
        if (to_year * 12 + to_month < minYear * 12 + minMonth || to_year * 12 + to_month > calendarView.curYear * 12 + calendarView.curMonth) {
            return
        }
        calendar_time_text.text = getString(R.string.sign_detail_date,to_year,to_month)
        if (i > 0){
            calendarView.scrollToNext()
        } else {
            calendarView.scrollToPre()
        }
        showMonth = to_month
        showYear = to_year
    }

    /**
     * Sends the sign-in in the background. A null response or a non-zero returnCode only shows a
     * toast; on success today is marked, the button is disabled, the sign time is shown and the
     * counters go up.
     */
    fun signIn(name: String,isAuto : Boolean){
        doAsync {
            val signInResp = SignManager.getInstance().signIn(name,isAuto)
            if (signInResp == null) {
                uiThread { getIBaseActivity().showToast(getIBaseActivity().getString(R.string.group_sign_in_failed)) }
                return@doAsync
            }
            uiThread {
                if (signInResp.result.returnCode == 0) {
                    getIBaseActivity().showToast(getIBaseActivity().getString(R.string.group_sign_in_success))
                } else {
                    getIBaseActivity().showToast(signInResp.result.description)
                    return@uiThread
                }
                val todayCalendar = setSchemeCalendar(calendarView.curYear,calendarView.curMonth,calendarView.curDay)
                map[todayCalendar.toString()] = todayCalendar
                calendarView.setSchemeDate(map)
                signBtn.isEnabled = false
                signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity,R.color.black_33))
                signBtn.setBackgroundResource(R.drawable.btn_gray_rectangle_sign)
                signBtn.text = getString(R.string.group_sign_in_today)
                ViewUtils.visible(sign_time)
                // The date is formatted with the yyyy_mm_dd_hh_mm pattern and split on spaces, and
                // the second part is shown.
                val time = DateUtil.getDate(signInResp.signinTime,getString(R.string.yyyy_mm_dd_hh_mm)).split(" ")
                sign_time.text = getString(R.string.sign_detail_time,time[1])
                signSuccessAddTimesByAuto(sign_continu)
                signSuccessAddTimesByAuto(sign_current)
                signSuccessAddTimesByAuto(sign_cumulative)
            }
        }
    }

    /**
     * Adds one to the number in the view's text, which must parse as an Int.
     */
    private fun signSuccessAddTimesByAuto(view: TextView) {
        val time = view.text.toString().toInt()
        view.text = (time + 1).toString()
    }
    /**
     * Reuses one java.util.Calendar for all records. Its MONTH is zero-based, so one is added to
     * compare with calendarView's month.
     */
    private fun dealSignData(recordList: MutableList<Akeychat.MucSignInUserRecord>) {
        val instance = java.util.Calendar.getInstance()
        for (record in recordList) {
            instance.time = Date(record.signinTime)
            // currentMonthSignTimes is only ever increased, never reset here.
            if ((instance.get(java.util.Calendar.YEAR)) == calendarView.curYear && (instance.get(java.util.Calendar.MONTH) + 1) == calendarView.curMonth) {
                currentMonthSignTimes ++
            }
            if ((instance.get(java.util.Calendar.YEAR)) == calendarView.curYear) {
                if ((instance.get(java.util.Calendar.MONTH) + 1) == calendarView.curMonth) {
                    if (instance.get(java.util.Calendar.DATE) == calendarView.curDay) {
                        isSign = true
                        currentSign = record.signinTime
                    }
                }
            }
            // Every record is marked, whatever its month, so earlier months show their sign-ins
            // when scrolled to.
            val calendar = setSchemeCalendar(instance.get(java.util.Calendar.YEAR),(instance.get(java.util.Calendar.MONTH) + 1),instance.get(java.util.Calendar.DATE))
            map[calendar.toString()] = calendar
        }
        // The first element after sorting with SignRecordComparator sets the lower scroll bound.
        // getSignData stops on an empty list, so index 0 exists here.
        val sortedList = recordList.sortedWith(SignRecordComparator())
        instance.time = Date(sortedList[0].signinTime)
        minMonth = instance.get(java.util.Calendar.MONTH) + 1
        minYear = instance.get(java.util.Calendar.YEAR)
    }
}
