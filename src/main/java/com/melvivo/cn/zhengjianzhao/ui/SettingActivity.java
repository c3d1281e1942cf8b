/*
 * Shows the settings screen, with a header that reflects login state and entries that open other
 * screens. refreshHeader runs from onResume and from onUserInfoUpdated. It shows the app version,
 * plus the nickname and avatar when logged in, or a login control otherwise. onResume compares the
 * current UI mode with the one recorded in onCreate and recreates the screen when it has changed.
 * Item clicks pass a double-click guard, then start activities or send broadcasts.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.service.BaseService;

import java.lang.ref.WeakReference;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.HttpTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SettingActivity.class.getSimpleName();

    public int savedThemeMode;
    public SimpleDraweeView userAvatarView;

    /**
     * When no user info is stored, it broadcasts the app_launch action before drawing the header.
     */
    private void refreshHeader() {
        if (app.getUserInfo() == null) {
            Intent intent = new Intent();
            intent.setAction("com.melvivo.cn.zhengjianzhao.app_launch");
            sendBroadcast(intent);
        }
        String version = CommonUtils.getVersionName(getApplicationContext(), "com.melvivo.cn.zhengjianzhao");
        TextView appNameTv = findViewById(R.id.app_name_tv);
        // When logged out, the avatar gets no click listener, so the app_logo case in onClick can
        // only come from the logged-in branch.
        if (!app.isLoggedIn()) {
            appNameTv.setText(String.format(getResources().getString(R.string.setting_app_name_version), version));
            findViewById(R.id.control_login).setVisibility(View.VISIBLE);
            findViewById(R.id.control_login).setOnClickListener(this);
            userAvatarView.setImageResource(R.drawable.ic_launcher_round);
            userAvatarView.setOnClickListener(null);
        } else {
            String nickName = app.getUserInfo().getNickname();
            // The nickname goes on a second line under the app name and version.
            appNameTv.setText(String.format(getResources().getString(R.string.setting_app_name_version), version)+"\n" + nickName);
            findViewById(R.id.control_login).setVisibility(View.GONE);
            userAvatarView.setContentDescription(getString(R.string.user_info_title));
            String url = app.getUserInfo().getLargeAvatar();
            // When the avatar URL is blank, the view keeps whatever image it already shows.
            if (!CommonUtils.isBlank(app.getUserInfo().getLargeAvatar())) {
                userAvatarView.setImageURI(Uri.parse(url));
            }
            userAvatarView.setOnClickListener(this);
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
        findActionBar().setTitle(R.string.action_main_setting);
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();

        refreshHeader();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that CommonUtils treats as a rapid repeat, so one tap cannot open a screen
        // twice.
        if (CommonUtils.isDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.setting_vip_tv:
                startActivity(new Intent(SettingActivity.this, GiftActivity.class));
                break;
            case R.id.setting_language_tv:
                startActivity(new Intent(SettingActivity.this, SettingLanguageActivity.class));
                break;
            case R.id.setting_about_tv:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("links", "https://zjz.melvivo.cn/zjzhelp.html");
                intent.putExtra("title", getResources().getString(R.string.setting_about_app));
                startActivity(intent);
                break;
            case R.id.setting_comment_tv:
                DialogUtils.openAppMarket(SettingActivity.this, "com.melvivo.cn.zhengjianzhao");
                break;
            case R.id.app_logo:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.control_login:
                // The login control is clickable only while logged out, because refreshHeader
                // attaches the listener only in that state. Clicking it broadcasts the login
                // dialog action.
                Intent dialogIntent = new Intent(); //登录对话框
                dialogIntent.setAction("com.melvivo.cn.zhengjianzhao.logindialog");
                sendBroadcast(dialogIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseService.addOrReplaceActivity(this, TAG);

        setContentView(R.layout.activity_setting);

        // Records the UI mode at creation; onResume compares against this value.
        savedThemeMode = getUiMode();

        findViewById(R.id.setting_vip_tv).setOnClickListener(this);
        findViewById(R.id.setting_language_tv).setOnClickListener(this);
        findViewById(R.id.setting_about_tv).setOnClickListener(this);
        findViewById(R.id.setting_comment_tv).setOnClickListener(this);

        // The header is not filled here; onResume runs next in the lifecycle and calls
        // refreshHeader.
        userAvatarView = findViewById(R.id.app_logo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int uiMode = getUiMode();
        // If the UI mode changed while the screen was away, the value is updated and the screen is
        // rebuilt. refreshHeader still runs on this instance.
        if (uiMode != savedThemeMode) {
            savedThemeMode = uiMode;
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            recreate();
        }

        refreshHeader();
    }

    /**
     * Holds the activity weakly and ignores messages once it has been collected. Of its cases,
     * only HttpTask.MSG_FINISHED acts, by hiding the loading indicator.
     */
    public static class SettingHandler extends Handler {

        public final WeakReference<SettingActivity> activityRef;

        public SettingHandler(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            SettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 请求返回
                    Bundle data = msg.getData();
                    String method = data.getString("method", "");
                    String responseText = data.getString("data");
                    if (method.equals("api/v2.user/promotionEnable")) {
                    }

                    break;
                case HttpTask.MSG_FINISHED:
                    // 关闭加载
                    handleDismissMessage(activity);
                    break;
            }
        }
    }

    private static void handleDismissMessage(SettingActivity activity) {
        activity.hideLoading();
    }

}
