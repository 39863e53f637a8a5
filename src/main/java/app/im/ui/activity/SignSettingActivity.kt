/*
 * Lets the user edit a group's sign-in settings. onCreate copies the switch, public and auto
 * flags, the message and the group's simpleName from the intent extras into companion-object
 * fields, shows or hides the options panel, and wires the listeners. saveChanged compares those
 * fields and the password text with the group found by simpleName and passes the names and values
 * that differ to updateGroupProperties. That method shows a progress dialog and runs the server
 * update on the io scheduler, with results handled on the main thread by the SignResult consumers.
 * The fields live in the companion object, so every instance shares them, and onCreate must fill
 * them before anything reads message.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.Group
import ak.im.sdk.manager.GroupManager
import ak.view.AKSwitchBtn
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 签到设置
 */
class SignSettingActivity :SlideBaseActivity(){
    companion object {
        var switch:Boolean = false
        var `public`:Boolean = false
        var auto:Boolean = false
        lateinit var  message:String
        var oldTime:Long = 0
        var newTime:Long = 0
        var  simpleName: String = ""
    }

    /**
     * 设置群信息
     * @param values 群信息
     * @param properties 需要更新的属性
     * @param mGroup 群
     */
    private fun updateGroupProperties(values:Array<String>?,properties:Array<String>?,mGroup:Group){
        // The dialog is shown before the request is subscribed; the SignResult consumers receive
        // the activity and the result of the update.
        getIBaseActivity().showPGDialog(null,getString(R.string.changeing_group),true)
        GroupManager.getInstance().updateGroupInfoToServerWithRx(mGroup,values,properties)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SignResultConsumer(this),
                        SignResultErrorConsumer(this),
                        SignResultCompleteAction(this))
    }

    /**
     * 去保存什么发生了改变
     */
    internal fun saveChanged(){
        var changedProperties: ArrayList<String> = arrayListOf()
        var changedValue: ArrayList<String> = arrayListOf()
        var query: Group? = GroupManager.getInstance().getGroupBySimpleName(simpleName)
        // A null group makes each flag count as changed, but nothing is sent in that case, because
        // of the query check at the end.
        if(query== null || query.isOpenOfSign != switch){
            changedProperties.add("sign_in_switch")
            changedValue.add(switch.toString())
        }
        if(query==null || query.isPublicOfSign != `public`){
            changedProperties.add("sign_in_public")
            changedValue.add(`public`.toString())
        }
        if(query==null || query.isAutoOfSign != auto){
            changedProperties.add("sign_in_auto")
            changedValue.add(auto.toString())
        }
        // An empty password field is filled with the setting_sign_three text before the
        // comparison, so empty input is compared and saved as that text.
        if(findViewById<EditText>(R.id.sign_password_edit)!!.text==null || findViewById<EditText>(R.id.sign_password_edit)!!.text.length==0){
            findViewById<EditText>(R.id.sign_password_edit)!!.setText(getString(R.string.setting_sign_three))

        }
        // For example, if the group's passwordOfSign is "abc" and the field reads "abcd",
        // "sign_in_message" is added with the value "abcd".
        if(query?.passwordOfSign != findViewById<EditText>(R.id.sign_password_edit)!!.text.toString()){
            changedProperties.add("sign_in_message")
            changedValue.add(findViewById<EditText>(R.id.sign_password_edit)!!.text.toString())
        }
        if(query!=null){
            // This is called whenever the group exists, even when no property differs and both
            // arrays are empty.
            updateGroupProperties(changedProperties.toTypedArray(), changedValue.toTypedArray(), query)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before any content is added, so this line comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_setting)
        switch = intent.getBooleanExtra("sign_in_switch",false)
        `public` = intent.getBooleanExtra("sign_in_public",false)
        auto = intent.getBooleanExtra("sign_in_auto",false)
        // A missing message extra becomes an empty string, which keeps the lateinit field
        // initialized.
        message = intent.getStringExtra("sign_in_message")?:""
        simpleName = intent.getStringExtra(Group.groupKey)
        // This must run after the fields are read, because the panel's switches are set from them.
        changedOpenStatus(switch)
        findViewById<TextView>(R.id.tv_title_back)!!.setOnClickListener(SignSettingCloseListener(this))
        findViewById<AKSwitchBtn>(R.id.sign_function_btn)!!.setOnClickListener(SignSettingSwitchListener(this))
        findViewById<AKSwitchBtn>(R.id.sign_public_btn)!!.setOnClickListener(SignSettingPublicToggleListener)
        findViewById<AKSwitchBtn>(R.id.sign_auto_btn)!!.setOnClickListener(SignSettingAutoToggleListener)
        findViewById<Button>(R.id.sureBtn)!!.setOnClickListener(SignSettingApplyListener(this))
        findViewById<TextView>(R.id.sign_repeat_btn)!!.setOnClickListener(SignResetClickListener(this))
        // The watcher is added after changedOpenStatus has set the text, so the initial setText in
        // onCreate does not reach it.
        findViewById<EditText>(R.id.sign_password_edit)!!.addTextChangedListener(SignPasswordTextWatcher(this))
    }
    internal fun changedOpenStatus(isOpen:Boolean){
        // When the panel is open, the switches and the password field are reset from the shared
        // fields. When it is closed, the panel is only hidden and keeps its values.
        if(isOpen){
            findViewById<LinearLayout>(R.id.isOpen)!!.visible()
            findViewById<AKSwitchBtn>(R.id.sign_function_btn)!!.setCheckedImmediately(switch)
            findViewById<AKSwitchBtn>(R.id.sign_auto_btn)!!.setCheckedImmediately(auto)
            findViewById<AKSwitchBtn>(R.id.sign_public_btn)!!.setCheckedImmediately(`public`)
            findViewById<EditText>(R.id.sign_password_edit)!!.setText(message)
        }else{
            findViewById<LinearLayout>(R.id.isOpen)!!.gone()
        }
    }
}
