/*
 * Signs the user in by phone number or email with a password, and offers entry points for WeChat
 * login, registration and password reset. Password and WeChat login both require the agreement
 * checkbox. loginWithPassword validates the input, shows the loading mask and posts a signed
 * request, whose reply LoginHandler passes to handleLoginResult. Success is reported the same way
 * from several places, each setting RESULT_OK and finishing: a successful reply, onUserInfoUpdated
 * or onResume while app reports a login, and a REQUEST_REGISTER_DONE result. Registration and
 * reset both launch RegisterActivity for a result and pick its mode through the mobileMode extra.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.service.BaseService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.HttpTask;
import unnamed.RequestSigner;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request codes for launches of RegisterActivity; only REQUEST_REGISTER_DONE is acted on in
     * onActivityResult.
     */
    public final static int REQUEST_REGISTER_DONE = 1002;
    public final static int REQUEST_REGISTER = 1003;

    /**
     * The what value of the delayed keyboard-hiding message posted from loginWithPassword.
     */
    public final static int MSG_HIDE_KEYBOARD = 1001;

    public EditText mobileEditText;
    public EditText passwordEditText;
    public CheckBox agreeCheckBox;

    public final LoginHandler handler = new LoginHandler(this);

    /**
     * Uses the same weak-reference pattern as the request handler of the account screen; besides
     * request messages, it also hides the keyboard when MSG_HIDE_KEYBOARD arrives.
     */
    public static class LoginHandler extends Handler {
        public final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case MSG_HIDE_KEYBOARD:
                    activity.hideKeyboard();
                    break;
                // request finished
                case HttpTask.MSG_FINISHED:
                    activity.hideLoading();
                    break;
                // request result
                case 1:
                    final String method = message.getData().getString("method", "");
                    final String data = message.getData().getString("data");

                    // Both login endpoints go to one result method because their replies are
                    // parsed the same way.
                    if (method.equals("api/v2.user/loginByMobile")
                            || method.equals("api/v2.user/loginByEmail")) {
                        activity.handleLoginResult(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
        findActionBar().setTitle(R.string.text_login_text);
    }

    /**
     * Runs after user info changes, including from handleLoginResult; the screen closes with
     * RESULT_OK only when app reports a logged-in user.
     */
    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();

        if (app.isLoggedIn()) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_REGISTER_DONE closes the screen with RESULT_OK, whatever its result code;
        // any other request code is ignored here.
        switch (requestCode) {
            case REQUEST_REGISTER_DONE:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.forget_password_tv:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("mobileMode", RegisterActivity.MobileMode.reset);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.send_bt:
                // Without the agreement box checked, a tip toast is shown and nothing else
                // happens.
                if (!agreeCheckBox.isChecked()) {
                    showToastRes(R.string.login_tip_p1);
                    return;
                }
                loginWithPassword();
                break;
            case R.id.login_wechat:
                if (!agreeCheckBox.isChecked()) {
                    showToastRes(R.string.login_tip_p1);
                    return;
                }
                // No request is made here: the WeChat login is only announced by broadcasting this
                // action.
                intent = new Intent();
                intent.setAction("com.melvivo.cn.zhengjianzhao.login.wx");
                sendBroadcast(intent);
                break;
            case R.id.check_box_tv:
                // Tapping the tip text toggles the agreement box, so the text works as the box's
                // label.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.user_agreement_tv:
                // The page address and the title are passed as the "links" and "title" extras.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("links", "https://terms.example/tiaokuan.html");
                intent.putExtra("title", getResources().getString(R.string.user_agreement));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addOrReplaceActivity(this, TAG);
        setContentView(R.layout.activity_login);

        mobileEditText = findViewById(R.id.mobile_et);
        passwordEditText = findViewById(R.id.password_et);
        agreeCheckBox = findViewById(R.id.check_box);
        CheckBox showPasswordCheckBox = findViewById(R.id.item_password_cb);

        findViewById(R.id.forget_password_tv).setOnClickListener(this);
        findViewById(R.id.send_bt).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.user_agreement_tv).setOnClickListener(this);
        // The click reaches onClick, which has no case for this box; the password visibility
        // switch happens in the checked-change listener below.
        showPasswordCheckBox.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, HideReturnsTransformationMethod shows the password as plain text;
                // when unchecked, PasswordTransformationMethod masks it again. postInvalidate then
                // asks for a redraw with the new transformation.
                if (isChecked) {
                    getPasswordEditText(LoginActivity.this).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    getPasswordEditText(LoginActivity.this).setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                getPasswordEditText(LoginActivity.this).postInvalidate();
            }
        });

        final TextView loginTipTV = findViewById(R.id.check_box_tv);
        // LinkMovementMethod lets any clickable spans in the built text respond to taps; a tap
        // elsewhere on the view reaches onClick, which toggles agreeCheckBox.
        loginTipTV.setText(DialogUtils.buildClickableText(this, getString(R.string.login_tip_p)));
        loginTipTV.setMovementMethod(LinkMovementMethod.getInstance());
        loginTipTV.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.register_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A repeat tap is consumed with no action. The register item opens RegisterActivity in
        // register mode under REQUEST_REGISTER.
        if (CommonUtils.isDoubleClick()) {
            return true;
        }
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.register_menu:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("mobileMode", RegisterActivity.MobileMode.register);
                startActivityForResult(intent, REQUEST_REGISTER);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning to this screen while a user is logged in closes it
        // with RESULT_OK.
        if (app.isLoggedIn()) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Static accessor the anonymous checked-change listener uses to reach the password field of
     * the given activity.
     */
    private static EditText getPasswordEditText(LoginActivity activity) {
        return activity.passwordEditText;
    }

    /**
     * A code above zero means failure: the message is toasted and the screen stays open for
     * another try. Otherwise the value becomes the app's user info. onUserInfoUpdated may already
     * finish the screen, and RESULT_OK and finish are then applied again regardless. Empty json
     * only hides the mask.
     */
    private void handleLoginResult(final String json) {
        hideLoading(); //事务出来后立即消掉遮罩

        AppLog.log(TAG, "processingDataUserInfo : " + json);
        if (CommonUtils.isEmpty(json)) {
            return;
        }

        final Type type = new TypeToken<UserInfomation>() {
        }.getType();
        final UserInfomation userInfomation = new Gson().fromJson(json, type);
        if (userInfomation.getCode() > 0) {
            showToast(userInfomation.getMessage());
            return;
        }

        app.setUserInfo(userInfomation.getValue());
        onUserInfoUpdated();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void loginWithPassword() {
        final String mobile = mobileEditText.getText().toString();

        // The same field takes either a phone number or an email; input that
        // CommonUtils.isPhoneOrEmail rejects stops here with a format toast.
        if (!CommonUtils.isPhoneOrEmail(mobile)) {
            showToastRes(R.string.mobile_code_error_mobile_format);
            return;
        }

        final String password = passwordEditText.getText().toString();
        // Length must be 4 to 20 inclusive: "abc" (3) is rejected, a 20-character password passes
        // and 21 characters fail.
        if (password.length() < 4 || password.length() > 20) {
            showToastRes(R.string.mobile_code_error_password_length);
            return;
        }
        // Hide keyboard
        handler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
        // The mask is removed by the 65537 message or by handleLoginResult, whichever runs first.
        showLoading();

        // isPhone picks the mobile endpoint; any other input that passed isPhoneOrEmail is sent as
        // an email.
        if (CommonUtils.isPhone(mobile)) {
            // Braceless fragment for RequestSigner.sign. For example, mobile 123 and password abcd
            // give "mobile":"123","password":"abcd". Quotes and backslashes in the password are
            // escaped.
            String json = "\"mobile\":\"" + mobile
                    + "\",\"password\":\"" + RegisterActivity.escapeJson(password) + "\"";
            postRequest(handler, "api/v2.user/loginByMobile",
                    RequestSigner.sign(this, json));
        } else {
            // Same fragment shape as the mobile branch, with the key email in place of mobile.
            String json = "\"email\":\"" + mobile
                    + "\",\"password\":\"" + RegisterActivity.escapeJson(password) + "\"";
            postRequest(handler, "api/v2.user/loginByEmail",
                    RequestSigner.sign(this, json));
        }
    }
}
