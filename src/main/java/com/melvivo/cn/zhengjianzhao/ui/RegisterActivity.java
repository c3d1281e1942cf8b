/*
 * Runs one screen for three account flows chosen by the "mobileMode" intent extra: registering,
 * resetting a password, or binding a phone number or email to the current user. The user first
 * asks for a verification code with sendVerifyCode, then submits the code, and a password if
 * needed, with submit. Both methods build a body of JSON key-value pairs, pass it to
 * RequestSigner.sign and post it through the shared RegisterHandler. The handler reads the
 * "method" key of each reply and sends it to the result method for that endpoint. A successful
 * register, bind or reset returns RESULT_OK to the caller and closes the screen.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.PostMessage;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.service.BaseService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.CountDownHelper;
import unnamed.HttpTask;
import unnamed.RequestSigner;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RegisterActivity.class.getSimpleName();
    public static final int MSG_HIDE_KEYBOARD = 1001;

    /**
     * Chooses the titles, hints, endpoints and verification types. A missing or unrecognised extra
     * is treated like register everywhere except the tip-hiding branch in onCreate.
     */
    public enum MobileMode {
        register,
        reset,
        bind
    }
    /**
     * A single handler takes both the HTTP replies for postRequest and the delayed keyboard
     * message, so all results come back on the main thread.
     */
    public final RegisterHandler handler = new RegisterHandler(this);

    public MobileMode mode;
    public EditText mobileInput;
    public EditText codeInput;
    public EditText passwordInput;
    public Button codeSendButton;
    public Button sendButton;
    public LinearLayout passwordLayout;
    /**
     * Stays null until a code has been sent successfully; onDestroy checks for that.
     */
    public CountDownHelper countDownTimer;

    /**
     * Holds "email" or some other value from the intent. Any value other than "email" is handled
     * as a phone binding.
     */
    public String bindType;

    /**
     * A blank response only clears the loading state. A reply code greater than 0 is shown as an
     * error message, while 0 or less counts as success.
     */
    private void handlePasswordSetupResult(String response) {
        hideLoading();
        AppLog.log(TAG, "processingDataSetUpPassword : " + response);
        if (CommonUtils.isBlank(response)) {
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<PostMessage>(){}.getType();
        PostMessage result = gson.fromJson(response, type);
        if (result.getCode() > 0) {
            showToast(result.getMessage());
            return;
        }
        // 成功
        showToastRes(R.string.mobile_code_new_password_login);
        setResult(RESULT_OK, new Intent());
        finish();

    }

    /**
     * Reached for both register and bind replies. On success the returned user value replaces the
     * app's stored user info, onUserInfoUpdated lets the base screen react, and the screen
     * finishes with RESULT_OK.
     */
    private void handleUserInfoResult(String response) {
        hideLoading();
        AppLog.log(TAG, "processingDataUserInfo : " + response);
        if (CommonUtils.isBlank(response)) {
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<UserInfomation>(){}.getType();
        UserInfomation result = gson.fromJson(response, type);
        if (result.getCode() > 0) {
            showToast(result.getMessage());
            return;
        }
        // 成功
        app.setUserInfo(result.getValue());
        onUserInfoUpdated();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    // 转义 JSON 字符串中的反斜杠和引号
    static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Checks the input, then picks one of six endpoints: mode decides register, reset or bind, and
     * CommonUtils.isPhone decides mobile or email. Every body carries the same code, password and
     * userId fields.
     */
    private void submit() {
        String mobile = mobileInput.getText().toString();

        if (!CommonUtils.isPhoneOrEmail(mobile)) {
            showToastRes(R.string.mobile_code_error_mobile_format);
            return;
        }
        String code = codeInput.getText().toString();
        if (CommonUtils.isBlank(code)) {
            showToastRes(R.string.mobile_code_error_code);
            return;
        }
        String password = passwordInput.getText().toString();
        // The limits are inclusive, so a 3-character password is rejected and one of 4 to 20
        // characters passes. Bind mode skips this check, so a hidden password field sends whatever
        // text it holds, possibly empty.
        if (mode != MobileMode.bind && (password.length() < 4 || password.length() > 20)) {
            showToastRes(R.string.mobile_code_error_password_length);
            return;
        }

        // Hides the keyboard 100 ms later through MSG_HIDE_KEYBOARD. It does not put a time
        // limit on the request.
        handler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
        showLoading();

        String data = "";
        String url = "";
        // The code and password are escaped because they are placed inside quoted JSON string
        // values.
        code = escapeJson(code);
        // Begins with a comma, since it is joined after the code field in each body below.
        String sub = ",\"password\":\"" + escapeJson(password) + "\"";
        if (mode == MobileMode.reset) {
            if (CommonUtils.isPhone(mobile)) {
                data = "\"mobile\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/setupPassword";
            } else {
                data = "\"email\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/setupPasswordByEmail";
            }
        } else if (mode == MobileMode.bind) {
            if (CommonUtils.isPhone(mobile)) {
                data = "\"mobile\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/bindMobile";
            } else {
                data = "\"email\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/bindEmail";
            }
        }  else {
            if (CommonUtils.isPhone(mobile)) {
                data = "\"mobile\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/registerByMobile";
            } else {
                data = "\"email\":\"" + mobile + "\"" + ",\"code\":\"" + code + "\"" + sub +
                        ",\"userId\":\"" + app.getCurrentUserId() + "\"";
                url = "api/v2.user/registerByEmail";
            }
        }
        data = RequestSigner.sign(this, data);
        postRequest(handler, url, data);
    }

    /**
     * Only bind mode checks the address format, based on bindType. In register and reset modes the
     * phone test alone picks the SMS endpoint, and any other input is sent as an email.
     */
    private void sendVerifyCode() {
        String mobile = mobileInput.getText().toString();

        if (mode == MobileMode.bind) {
            if (bindType.equals("email")) {
                // 验证合法性
                if (!CommonUtils.isValidEmail(mobile)) {
                    showToastRes(R.string.mobile_code_error_mobile_format_email);
                    return;
                }
            } else {
                // 验证合法性
                if (!CommonUtils.isPhone(mobile)) {
                    showToastRes(R.string.mobile_code_error_mobile_format_mobile);
                    return;
                }
            }
        }

        showLoading();
        // Stays disabled until the reply arrives; handleCodeSendResult enables it again on failure or
        // when the countdown ends.
        codeSendButton.setEnabled(false);
        String smsType;
        String sub = "";
        String emailType;
        // Each mode sets one SMS type and one email type, and the address format decides which one
        // is sent. Only bind adds the userId, through sub.
        if (mode == MobileMode.reset) {
            smsType = "sms_forget_password";
            emailType = "email_forget_password";
        } else if (mode == MobileMode.bind) {
            sub =  ",\"userId\":\"" + app.getCurrentUserId() + "\"";
            smsType = "sms_bind";
            emailType = "email_bind";
        } else {
            smsType = "sms_registration";
            emailType = "email_registration";
        }
        String data = "";
        String url = "";
        if (CommonUtils.isPhone(mobile)) {
            data = "\"mobile\":\"" + mobile + "\"" + ",\"sms_type\":\"" + smsType + "\"" + sub;
            url = "api/sms/smsSend";
        } else {
            data = "\"email\":\"" + escapeJson(mobile) + "\"" + ",\"email_type\":\"" + emailType + "\"" + sub;
            url = "api/v2.user/sendVerifyEmailCode";
        }
        data = RequestSigner.sign(this, data);
        postRequest(handler, url, data);
    }


    /**
     * On a blank reply or an error code the send button is enabled again right away. On success it
     * stays disabled for the 60-second countdown.
     */
    public void handleCodeSendResult(String response) {
        hideLoading();
        AppLog.log(TAG, "processingDataSmsSend : " + response);
        if (CommonUtils.isBlank(response)) {
            codeSendButton.setEnabled(true);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<PostMessage>(){}.getType();
        PostMessage result = gson.fromJson(response, type);
        if (result.getCode() > 0) {
            showToast(result.getMessage());
            codeSendButton.setEnabled(true);
            return;
        }
        showToastRes(R.string.mobile_code_send_ok);
        (countDownTimer = new CountDownHelper(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished, int percent) {
                codeSendButton.setText(getString(R.string.mobile_code_send_again,
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                codeSendButton.setEnabled(true);
                codeSendButton.setText(R.string.mobile_code_send);
            }
        }).start();
    }


    @Override
    public void initActionBar() {
        super.initActionBar();
        // Sets the mode for the rest of the screen. A null extra gives the register title.
        mode = (MobileMode) getIntent().getSerializableExtra("mobileMode");
        int titleId;
        if (mode == MobileMode.reset) {
            titleId = R.string.mobile_mode_reset;
        } else if (mode == MobileMode.bind) {
            titleId = R.string.mobile_mode_bind;
        } else {
            titleId = R.string.mobile_mode_register;
        }
        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
        findActionBar().setTitle(titleId);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are handled here; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.code_send_bt:
                sendVerifyCode();
                break;
            case R.id.send_bt:
                submit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen with BaseService under its class-name tag.
        BaseService.addOrReplaceActivity(this, TAG);
        setContentView(R.layout.activity_register_reset_bind);

        mobileInput = findViewById(R.id.mobile_et);
        codeInput = findViewById(R.id.code_et);
        passwordInput = findViewById(R.id.password_et);
        codeSendButton = findViewById(R.id.code_send_bt);
        sendButton = findViewById(R.id.send_bt);
        passwordLayout = findViewById(R.id.password_ll);
        CheckBox showPasswordCheckBox = findViewById(R.id.item_password_cb);

        codeSendButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The checkbox also uses this listener, but onClick has no case for it. Its visibility
        // toggle comes from the checked-change listener below.
        showPasswordCheckBox.setOnClickListener(this);
        if(mode==MobileMode.reset){
            findViewById(R.id.mobile_tip_1).setVisibility(View.GONE);
            findViewById(R.id.mobile_tip_2).setVisibility(View.GONE);
            mobileInput.setHint(R.string.mobile_code_error_reset_mobile_empty);
            passwordInput.setHint(R.string.mobile_code_error_reset_password_empty);
            sendButton.setText(R.string.mobile_code_password_reset);
        } else if (mode == MobileMode.bind) {
            sendButton.setText(R.string.mobile_code_bind);
            // bindType is read only in bind mode, and sendVerifyCode reads it only in that mode.
            bindType = getIntent().getStringExtra("bindType");
            if (bindType.equals("email")) {
                mobileInput.setHint(R.string.mobile_code_error_email_bind);
                mobileInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                findViewById(R.id.mobile_tip_1).setVisibility(View.GONE);
                findViewById(R.id.mobile_tip_2).setVisibility(View.GONE);
                // In bind mode the password field is hidden when the user already has the other
                // channel bound.
                if (app.getUserInfo().isBindMobile()) {
                    passwordLayout.setVisibility(View.GONE);
                }
            } else {
                mobileInput.setHint(R.string.mobile_code_error_mobile_bind);
                mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
                if (app.getUserInfo().isBindEmail()) {
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        } else if (mode == MobileMode.register) {
            findViewById(R.id.mobile_tip_1).setVisibility(View.GONE);
            findViewById(R.id.mobile_tip_2).setVisibility(View.GONE);
        }

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the plain text, and
                    // PasswordTransformationMethod masks it again. postInvalidate redraws the
                    // field afterwards.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.postInvalidate();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	// The Up arrow behaves like the system Back action.
        	super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its ticks no longer touch the button once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a closed screen
     * in memory. Messages that arrive after the activity has been collected are dropped.
     */
    public static class RegisterHandler extends Handler {

        public final WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            RegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_KEYBOARD:
                    activity.hideKeyboard();
                    break;
                // A request reply carries its endpoint in "method" and its body in "data". A
                // missing method becomes "", which matches no branch.
                case 1:
                    // 请求返回
                    Bundle data = msg.getData();

                    String method = data.getString("method", "");
                    String responseText = data.getString("data");
                    if (method.equals("api/v2.user/registerByMobile") || method.equals("api/v2.user/registerByEmail")) {
                        deliverUserInfo(activity, responseText);
                    } else if (method.equals("api/v2.user/setupPassword") || method.equals("api/v2.user/setupPasswordByEmail")) {
                        deliverPasswordSetup(activity, responseText);
                    } else if (method.equals("api/v2.user/bindMobile") ||
                            method.equals("api/v2.user/bindEmail")) {
                        deliverUserInfo(activity, responseText);
                    } else if (method.equals("api/sms/smsSend") ||
                            method.equals("api/v2.user/sendVerifyEmailCode")) {
                        activity.handleCodeSendResult(responseText);
                    }
                    break;
                // Hides the loading indicator when a request finishes, separately from any result
                // method that also hides it.
                case HttpTask.MSG_FINISHED:
                    // 关闭加载
                    handleDismissMessage(activity);
                    break;
            }
        }
    }

    /**
     * Register and bind replies both go to handleUserInfoResult.
     */
    private static void deliverUserInfo(RegisterActivity activity, String responseText) {
        activity.handleUserInfoResult(responseText);
    }

    private static void deliverPasswordSetup(RegisterActivity activity, String responseText) {
        activity.handlePasswordSetupResult(responseText);
    }

    private static void handleDismissMessage(RegisterActivity activity) {
        activity.hideLoading();
    }

}
