/*
 * Lets a signed-in user request deletion of their account once two confirmation boxes are ticked.
 * A tap on the clean control runs requestCleanAccount, which shows the loading mask and posts a
 * signed request through postRequest, naming the nested CleanAccountHandler as the reply target.
 * The handler hides the mask when the request finishes and sends the cleanAccount reply to
 * handleCleanAccountResult. On success, that method stores the returned user info, notifies
 * onUserInfoUpdated and closes the screen.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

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
import unnamed.DeviceInfo;
import unnamed.DialogUtils;
import unnamed.HttpTask;
import unnamed.RequestSigner;

public class CleanAccountActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = CleanAccountActivity.class.getSimpleName();

    public CheckBox checkBoxFirst;
    public CheckBox checkBoxSecond;

    /**
     * Passed to postRequest as the reply target, so both the finished message and the result
     * message for the clean request arrive here.
     */
    public final CleanAccountHandler handler = new CleanAccountHandler(this);

    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep a finished
     * activity alive; messages arriving after the activity has been collected are dropped by the
     * null check.
     */
    public static class CleanAccountHandler extends Handler {
        public final WeakReference<CleanAccountActivity> activityRef;

        public CleanAccountHandler(CleanAccountActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final CleanAccountActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // request finished
                case HttpTask.MSG_FINISHED:
                    activity.hideLoading();
                    break;
                // request result
                case 1:
                    // The default of "" keeps equals from failing when a reply carries no method
                    // key; only the cleanAccount reply is acted on, and other what-1 messages are
                    // ignored.
                    final String method = message.getData().getString("method", "");
                    final String data = message.getData().getString("data");

                    if (method.equals("api/v2.user/cleanAccount")) {
                        activity.handleCleanAccountResult(data);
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
        findActionBar().setTitle(R.string.setting_logout_clear);
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_clean:
                requestCleanAccount();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addOrReplaceActivity(this, TAG);
        setContentView(R.layout.activity_clean_account);

        checkBoxFirst = findViewById(R.id.check_box_1);
        checkBoxSecond = findViewById(R.id.check_box_2);

        findViewById(R.id.control_clean).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A repeat tap flagged by CommonUtils.isDoubleClick is consumed with no action; otherwise
        // the home arrow behaves like the back key.
        if (CommonUtils.isDoubleClick()) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A code above zero counts as failure: its message is toasted and the screen stays open. Any
     * other code stores the returned value as the app's user info, notifies onUserInfoUpdated and
     * finishes. Empty json returns right after hiding the mask.
     */
    private void handleCleanAccountResult(final String json) {
        hideLoading(); //事务出来后立即消掉遮罩

        AppLog.log(TAG, "wechat : " + json);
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
        finish();
    }

    private void requestCleanAccount() {
        // Both boxes must be checked; if either is clear, only a tip toast is shown and no request
        // is sent.
        if (!checkBoxFirst.isChecked() || !checkBoxSecond.isChecked()) {
            showToastRes(R.string.setting_logout_clear_check_tip);
        } else {
            showLoading();
            // Braceless fragment handed to RequestSigner.sign; with user id 42 and IMEI abc it
            // reads "userId":"42","imei":"abc".
            String json ="\"userId\":\"" + app.getCurrentUserId() + "\""
                    + ",\"imei\":\"" + DeviceInfo.getInstance().getImei(this) + "\"";

            postRequest(handler, "api/v2.user/cleanAccount",
                    RequestSigner.sign(this, json));
        }
    }
}
