/*
 * Runs the app's launch screen: it hides the navigation bar, then on its first window focus either
 * shows an agree/deny dialog or goes on to startup. Startup may send one home-screen shortcut
 * request, then calls scheduleLaunch, which marks the first run and posts MSG_LAUNCH to
 * LaunchHandler. That message maps a stored launch setting to a tab index, starts BaseService and
 * opens MainActivity with the index, then finishes this screen. The same handler also takes
 * launch-report network results, which store the returned user info and schedule the launch.
 */
package com.melvivo.cn.zhengjianzhao;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.service.BaseService;

import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.DialogUtils;
import unnamed.PrefsHelper;
import unnamed.RequestSigner;
import unnamed.ScreenUtils;

public class Hello extends BaseActivity {
    /**
     * Assigned only in onWindowFocusChanged; scheduleLaunch reads it, so both paths into
     * scheduleLaunch run after that assignment.
     */
    public SharedPreferences preferences;

    /**
     * Focus can be gained many times, for example after the dialog closes, so this keeps the
     * startup logic to the first gain.
     */
    public boolean focusHandled = false;
    /**
     * Set to 0, 1 or 2 by MSG_LAUNCH and sent to MainActivity as the "mCurrentItem" extra.
     */
    public int currentItem = 0;
    public final static String TAG = Hello.class.getSimpleName();

    @Override
    public void initActionBar() {
        super.initActionBar();
        ScreenUtils.apply(this);

        if (findActionBar() != null) {
            findActionBar().hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isVipLoginPending = false;
        super.onCreate(savedInstanceState);
        // A brought-to-front launch means an existing task is coming forward, so this instance
        // finishes before setting any content, and the return skips the rest of setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_hello);
        setTranslucentBars(true);

        // The static handler is replaced on each create; the listener below fetches it through
        // getUiHandler, so it always posts to the latest one.
        uiHandler = new Handler();
        uiHandler.post(hideSystemUiRunnable);

        // The system can show the navigation bar again, for example after a touch, so each
        // visibility change posts the hide runnable again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getUiHandler().post(hideSystemUiRunnable);
            }
        });
    }

    public Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            );
        }
    };
    public static Handler uiHandler;

    public static Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * What codes for LaunchHandler; MSG_SKIP is cancelled once a launch result succeeds, so a
     * pending skip does not schedule a second launch.
     */
    public static final int MSG_LAUNCH = 16;
    public static final int MSG_SKIP = 18;
    public final LaunchHandler handler = new LaunchHandler(this);

    /**
     * Static, holding only a weak reference, so delayed messages left in the queue do not keep a
     * finished activity alive; handleMessage drops any message once the reference is cleared.
     */
    public static class LaunchHandler extends Handler {

        public final WeakReference<Hello> activityRef;

        public LaunchHandler(Hello launchActivity) {
            this.activityRef = new WeakReference<>(launchActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            Hello hello = activityRef.get();
            if (hello == null) {
                return;
            }
            switch (msg.what) {
                case 1005:
                    // Reports the launch, with the user id when one is known.
                    String info = "\"imei\":\"" + DeviceInfo.getInstance().getImei(hello) + "\"";
                    // The user id is added only when it is positive; with id 42 the fragment
                    // becomes "imei":"<imei>","userId":"42", with no enclosing braces.
                    if (hello.app.getCurrentUserId() > 0) {
                        info = "\"imei\":\"" + DeviceInfo.getInstance().getImei(hello) + "\",\"userId\":\"" + hello.app.getCurrentUserId() + "\"";
                    }
                    hello.postRequest(hello.handler, "api/v2.user/appLaunchWithUser", RequestSigner.sign(hello, info));
                    break;

                case 1:
                    // Case 1 reads the endpoint path and the response body from the message
                    // Bundle; messages for other paths are ignored.
                    String method = msg.getData().getString("method", "");
                    // This may be null; handleLaunchResult returns early on blank input.
                    String data = msg.getData().getString("data");
                    if (method.equals("api/v2.user/appLaunchWithUser")) {
                        onLaunchResult(hello, data);
                    }
                    break;

                case MSG_SKIP:
                    hello.scheduleLaunch(0);
                    break;

                case MSG_LAUNCH:
                    // A blank setting falls back to the picture mode, so there are three outcomes:
                    // picture gives 0, camera gives 2, and any other non-blank value gives 1.
                    String launchSetting = DialogUtils.getString(hello, "data_setting_launch");
                    if (CommonUtils.isBlank(launchSetting)) {
                        launchSetting = "setting_launch_picture";
                    }
                    if (launchSetting.equals("setting_launch_picture")) {
                        hello.currentItem = 0;
                        hello.openActivity(MainActivity.class);
                    } else if (launchSetting.equals("setting_launch_camera")) {
                        hello.currentItem = 2;
                        hello.openActivity(MainActivity.class);
                    } else {
                        hello.currentItem = 1;
                        hello.openActivity(MainActivity.class);
                    }
                    break;
            }
        }
    }

    private static void onLaunchResult(Hello hello, String json) {
        hello.handleLaunchResult(json);
    }

    private void handleLaunchResult(String json) {
        AppLog.debug(TAG, "launch : " + json);
        if (CommonUtils.isBlank(json)) {
            return;
        }
        // A code above zero is taken as an error and its message is toasted; zero or below stores
        // the user info and goes on to launch.
        UserInfomation info = new Gson().fromJson(json, new TypeToken<UserInfomation>() {
        }.getType());
        if (info.getCode() > 0) {
            showToast(info.getMessage());
        } else {
            app.setUserInfo(info.getValue());
            onUserInfoUpdated();
            // Removing a pending skip first keeps the launch from being scheduled twice.
            handler.removeMessages(MSG_SKIP);
            scheduleLaunch(0);
        }
    }

    private void createShortcut() {
        //创建快捷方式
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //    快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        //        快捷方式是否允许重复创建  下面是代表不允许重复创建
        shortcut.putExtra("duplicate", false);
        //        意图
        Intent launchIntent = new Intent("android.intent.action.MAIN");
        // The shortcut's intent targets this activity, so tapping it starts the launch flow again.
        launchIntent.setClassName(this,Hello.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launchIntent);
        //        快捷方式的图标
        Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,shortcutIconResource);
        sendBroadcast(shortcut);
    }

    private void removeShortcut() {
        //删除桌面快捷方式
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        //快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        // getLocalClassName gives the name relative to the package, so for this class the
        // component name is the package plus ".Hello".
        String className = getPackageName()+ "." +getLocalClassName();
        ComponentName component = new ComponentName(getPackageName(),className);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(component));
        sendBroadcast(shortcut);
    }

    private void scheduleLaunch(long delayTime) {
        // On the first run the else branch stores the picture setting, so the first MSG_LAUNCH
        // always opens tab 0; commit writes synchronously before the message is posted.
        Boolean introDone = preferences.getBoolean("firstIntro", false);
        // The default language is read but not used.
        String language = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = LocaleList.getDefault().get(0).getLanguage().toLowerCase();
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase();
        }
        if (introDone) {
            // Every shown caller passes 0, so the launch message runs on the next turn of the
            // message loop.
            handler.sendEmptyMessageDelayed(MSG_LAUNCH, delayTime);
        } else {
            DialogUtils.putString(Hello.this, "data_setting_launch", "setting_launch_picture");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstIntro", true);
            editor.commit();
            handler.sendEmptyMessageDelayed(MSG_LAUNCH, delayTime);
        }
    }

    private void openActivity(Class<?> activity) {
        // The service is started before MainActivity opens, and finish removes this screen from
        // the back stack.
        Intent serviceIntent = new Intent(this, BaseService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);

        Intent intent = new Intent();
        intent.setClass(this, activity);
        intent.putExtra("mCurrentItem", currentItem);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            focusHandled = true;

            preferences = getSharedPreferences("FirstPreferences", Context.MODE_PRIVATE);
            // This flag is read through PrefsHelper, not through the "FirstPreferences" file
            // opened just above.
            Boolean privacyAccepted = PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy", false);
            if (!privacyAccepted) {
                showPrivacyDialog();
            } else {
                Boolean shortcutRequested = preferences.getBoolean("FirstShortCut", false);
                // A shortcut is requested only when none exists and none was requested before; the
                // flag is set after the broadcast whatever its outcome, and the launch is
                // scheduled in either case.
                if (!DialogUtils.hasShortcut(this)) {
                    if (!shortcutRequested) {
                        createShortcut();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("FirstShortCut", true);
                        editor.commit();
                    }
                }
                scheduleLaunch(0);
            }
        }
    }

    private void showPrivacyDialog() {
        DialogUtils.showDialog(this, "隐私政策提示", "根据相关法律法规要求，我们更新完善了"+ "<a href='"+ "https://legal.example/terms.html" + "'>" +"《用户协议》"+ "</a>"
                +"和"+ "<a href='"+ "https://legal.example/privacy.html" + "'>" +"《隐私政策》"+ "</a>" +"，建议您继续使用前先仔细阅读相关内容。" +
                "<br><br>如果您后续要继续查看，可以到白描证件照的设置页面，关于白描证件照里找到以上两个文件的链接。"
                , null, 2, getResources().getString(R.string.button_agree), getResources().getString(R.string.button_deny), new Handler() {
            @Override
            public void dispatchMessage(Message message) {
                // A message with what 1 counts as agreement; any other value closes the screen
                // without launching.
                if (message.what == 1) {
                    // Both flags are stored before initAfterConsent runs, so later starts skip the
                    // dialog.
                    PrefsHelper.putBoolean("com.melvivo.cn.zhengjianzhao.app_privacy", true);
                    PrefsHelper.putBoolean("com.melvivo.cn.zhengjianzhao.app_privacy_aggree", true);
                    app.initAfterConsent();
                    scheduleLaunch(0);
                } else {
                    finish();
                }
            }
        });
    }
}
