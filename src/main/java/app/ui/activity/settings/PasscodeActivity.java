/*
 * Collects a 4 to 6 digit passcode on a keypad whose button labels come from
 * ResourceUtils.randomArr() and are redrawn after every mismatch. Key presses fill six boxes in
 * order through inputIndex, and a sixth digit or the confirm button calls submitPasscode. With no
 * "open_passcode" extra the passcode is returned to the caller at once. With "open" it goes to
 * DoublePasscodeActivity under request 0x29, and onActivityResult either forwards the confirmed
 * passcode or clears the boxes for another try. A static counter lets only one instance run at a
 * time.
 */
package app.ui.activity.settings;

import ak.im.R;
import app.im.ui.activity.OldActivity;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 第一次输入密码：输入密码，点击确定，跳转至第二次输入密码的页面。
 * 第二次输入：再次输入密码，点击确定，若两次不一致，返回第一次输入密码的页面。若一致，返回，并将密码返回。
 *
 * 这个页面中的key盘，是乱序的，每次返回这个页面时，都会重新的随机。
 */
public class PasscodeActivity extends OldActivity implements View.OnClickListener ,CancelAdapt {
    /**
     * Launch intent, read once in onCreate for the hint type and the open mode.
     */
    private Intent intent;
    private TextView errorText;
    /**
     * Value of the "open_passcode" extra; null means return the passcode directly, "open" means
     * ask for a second entry.
     */
    private String openMode = null;
    /**
     * Time of the last accepted confirm press, used to ignore presses within 2000 ms of it.
     */
    private long lastConfirmTime = 0;
    private String hintText = null;
    /**
     * Shared by all instances: incremented in each onCreate and decremented in each onDestroy, so
     * a duplicate that finishes at once still balances the count.
     */
    private static int activeInstances = 0;
    /**
     * Labels for the ten keypad buttons; refreshDigitButtons reads entries 0 to 9, so the list
     * must hold at least ten.
     */
    private List<String> randomDigits;
    /**
     * Index of the last filled box: -1 when empty, 5 when all six are filled.
     */
    private int inputIndex = -1; //输入的index号

    private EditText[] passcodeInputs;
    /**
     * Box ids in the order they are filled; passcodeInputs[i] is looked up from editTextIds[i].
     */
    private static int[] editTextIds =new int[]{R.id.edittext1,R.id.edittext2,R.id.edittext3,R.id.edittext4,R.id.edittext5,R.id.edittext6};
    private Context context;

    private Button btnNum0;
    private Button btnNum1;
    private Button btnNum2;
    private Button btnNum3;
    private Button btnNum4;
    private Button btnNum5;
    private Button btnNum6;
    private Button btnNum7;
    private Button btnNum8;
    private Button btnNum9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        // Take a fresh keypad order before the views exist; refreshDigitButtons applies it at the
        // end of onCreate.
        randomDigits = ResourceUtils.randomArr();
        if (intent != null) {
            // When the extra is absent the default 256 is used, which is not 1, so the standard
            // hint is kept.
            int verifyType =  (intent.getIntExtra("verify_type_key",256));
            if(verifyType == 1){
                hintText = getString(R.string.please_input_passcode_2);
            }
            if(intent.getStringExtra("open_passcode")!=null){
                openMode = intent.getStringExtra("open_passcode");
            }
        }
        // Fall back to the standard prompt when no verify type 1 was given.
        if (hintText == null || "".equals(hintText)) hintText = getString(R.string.please_input_passcode);

        setContentView(R.layout.passcode_input);

        // The layout is already set, so a duplicate that finishes here closes on a screen with no
        // listeners attached.
        activeInstances++;
        //数量只能为一个。
        if(activeInstances>1){
            this.finish();
            return;
        }

        TextView textViewPasscode = (TextView) findViewById(R.id.text2);
        textViewPasscode.setText(hintText);

        findViewById(R.id.confirm).setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.text_error);
        findViewById(R.id.backnum).setOnClickListener(this);
        // Six boxes; submitPasscode also needs at least four of them filled.
        passcodeInputs = new EditText[6]; //最长六位密码
        for(int i=0;i< editTextIds.length;i++){
            passcodeInputs[i] = (EditText) findViewById(editTextIds[i]);
        }

        btnNum0 = (Button) findViewById(R.id.num0);
        btnNum0.setOnClickListener(this);
        btnNum1 = (Button) findViewById(R.id.num1);
        btnNum1.setOnClickListener(this);
        btnNum2 = (Button) findViewById(R.id.num2);
        btnNum2.setOnClickListener(this);
        btnNum3 = (Button) findViewById(R.id.num3);
        btnNum3.setOnClickListener(this);
        btnNum4 = (Button) findViewById(R.id.num4);
        btnNum4.setOnClickListener(this);
        btnNum5 = (Button) findViewById(R.id.num5);
        btnNum5.setOnClickListener(this);
        btnNum6 = (Button) findViewById(R.id.num6);
        btnNum6.setOnClickListener(this);
        btnNum7 = (Button) findViewById(R.id.num7);
        btnNum7.setOnClickListener(this);
        btnNum8 = (Button) findViewById(R.id.num8);
        btnNum8.setOnClickListener(this);
        btnNum9 = (Button) findViewById(R.id.num9);
        btnNum9.setOnClickListener(this);

        // Labels come from the list, not from the ids, so num0 can show any of the ten entries.
        refreshDigitButtons();
    }

    /**
     * Joins the non-empty boxes in order, then acts on openMode. Example: boxes "1","2","3",""
     * ,"","" give "123", which is shorter than 4, so only a toast appears and the boxes keep their
     * contents. When openMode is neither null nor "open", nothing happens after the length check.
     */
    private void submitPasscode(){
        StringBuilder passcodeBuilder = new StringBuilder();
        for(int i = 0; i< 6; i++){
            if(!"".equals(passcodeInputs[i].getText().toString())){
                passcodeBuilder.append(passcodeInputs[i].getText().toString());
            }
        }

        boolean isOpen = ("open".equals(openMode)) ;
        String passcode = passcodeBuilder.toString();
        if (passcode.length() < 4) {
            getIBaseActivity().showToast(getResources().getString(R.string.passcode_too_short));
            return;
        }
        if (openMode == null) {
            Intent intent = new Intent();
            intent.putExtra("passcode", passcode); //将输入的passcode返回出去
            setResult(RESULT_OK, intent);
            finish();
        } else if (isOpen) {
            Intent intent = new Intent(this, DoublePasscodeActivity.class);
            intent.putExtra("passcode", passcode); //将输入的passcode传给二次输入页面
            // The result comes back through onActivityResult with the same request code 0x29.
            startActivityForResult(intent, 0x29); //后续还可以输入一次做校验。
        }
    }

    private boolean isInputFull(){
        // Full when inputIndex + 1 is at least the box count. Example: inputIndex 5 gives 6 > 6,
        // which is false, so the input is full and further keys are ignored.
        return !(passcodeInputs.length>inputIndex+1);
    }

    /**
     * Writes randomDigits entries 0 to 9 onto buttons num0 to num9; the digit handlers copy the
     * button text, so what the user sees is what gets entered.
     */
    private void refreshDigitButtons(){
        btnNum0.setText(randomDigits.get(0));
        btnNum1.setText(randomDigits.get(1));
        btnNum2.setText(randomDigits.get(2));
        btnNum3.setText(randomDigits.get(3));
        btnNum4.setText(randomDigits.get(4));
        btnNum5.setText(randomDigits.get(5));
        btnNum6.setText(randomDigits.get(6));
        btnNum7.setText(randomDigits.get(7));
        btnNum8.setText(randomDigits.get(8));
        btnNum9.setText(randomDigits.get(9));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 0x29) {
                String passcodeForCheck = data.getStringExtra("passcode");
                // Without a passcode in the reply this screen stays open and sets no result.
                if(passcodeForCheck==null) {
                    return;
                }
                Intent passcodeIntent = new Intent();
                passcodeIntent.putExtra("passcode", passcodeForCheck); //将输入的passcode返回出去
                PasscodeActivity.this.setResult(RESULT_OK, passcodeIntent);
                PasscodeActivity.this.finish();
            }
        } else if (resultCode == 1) { //passcode错误，刷新界面，使可以继续输入。
            if (requestCode == 0x29) {
                errorText.setText(getResources().getString(R.string.please_input_passcode_error));
                errorText.setVisibility(View.VISIBLE);
                for(int i =0; i< 6; i++){
                    passcodeInputs[i].setText("");
                }
                // Reset together with clearing all six boxes so the next key fills box 0.
                inputIndex = -1;
                //随机key盘。
                randomDigits = ResourceUtils.randomArr();
                refreshDigitButtons();
            }
        } else {
            this.finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Callers get RESULT_CANCELED with an empty intent whenever the user backs out.
        PasscodeActivity.this.setResult(RESULT_CANCELED, new Intent());
        Logger.i("PasscodeActivity", "passcode input cancel");
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.confirm){
            // Submits at most once every 2000 ms from the confirm button. The automatic submit on
            // the sixth digit does not update lastConfirmTime.
            if(System.currentTimeMillis()-lastConfirmTime>2000){
                this.submitPasscode();
                lastConfirmTime = System.currentTimeMillis();
            }
        }else if(vId == R.id.num0){//输入数字0
            // Each digit branch checks the same things: ignore the key when full, move to the next
            // box, write the button's current label, and auto-submit once box 5 is filled.
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum0.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num1){//输入数字1
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum1.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num2){//输入数字2
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum2.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num3){//输入数字3
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum3.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num4){//输入数字4
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum4.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num5){//输入数字5
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum5.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num6){//输入数字6
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum6.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num7){//输入数字7
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum7.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num8){//输入数字8
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum8.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.num9){//输入数字9
            if(isInputFull()) return; //输入已经满了，不能再输入了。
            inputIndex++;
            if(inputIndex<=5){
                passcodeInputs[inputIndex].setText(btnNum9.getText());
                if(inputIndex==5) submitPasscode();
            }else{
                inputIndex = 5;
            }
        }else if(vId == R.id.backnum){//输入退格
            // Clears the last filled box and steps back; with nothing entered (index -1) the key
            // does nothing.
            if(inputIndex<0) return; //一个数字都空的  不能回格。
            passcodeInputs[inputIndex].setText("");
            inputIndex--;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the increment in onCreate so a later launch is not closed as a duplicate.
        activeInstances--;
        super.onDestroy();
    }
}
