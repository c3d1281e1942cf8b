/*
 * Serves as the process-wide Application object. onCreate stores the singleton, picks the UI
 * locale and registers activity callbacks that lock portrait orientation and reapply that locale
 * on each resume. It sets up the SDKs only in the default process. Other code reaches shared state
 * through the static instance: the user held in memory and stored as Gson JSON in the private
 * "accounts" preferences, the lazily built AppHttpClient, the ad channel and several flags.
 * setUserInfo sends the refresh broadcast, so saveUserInfo and loadUserInfo notify receivers and
 * clearUserInfo does not.
 */
package com.melvivo.cn.zhengjianzhao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import cc.prirelia.ningsignature.NingSignature;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;
import com.melvivo.cn.zhengjianzhao.domain.AdLoadInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import unnamed.AppHttpClient;
import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.ImageDownloader;
import unnamed.LocaleHelper;
import unnamed.AppLog;

public class MainApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance and getContext return null before that point.
     */
    public static MainApplication instance;

    /**
     * These flags live only in memory and reset with the process. setNeedVersionUp also writes
     * needVersionUp to preferences, but nothing in this class reads that key back.
     */
    public boolean isAppReady = false;
    public boolean needVersionUp = false;
    public boolean gotoPayAfterBindSocial = false;
    public boolean firstLaunch = false;
    public boolean testMode = false;


    public static final String TAG = MainApplication.class.getSimpleName();

    public UserInfo userInfo;

    /**
     * Starts as the system locale, replaced by a saved language choice in onCreate; setLocale
     * changes it, and the resume callback pushes it into activities.
     */
    public Locale locale;

    public AppHttpClient httpClient;

    public AdLoadInfo adLoadInfo;

    public static Locale getAppLocale(MainApplication app) {
        return app.locale;
    }

    public static Context getContext() {
        return instance;
    }

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    /**
     * Called only from onCreate in the default process, so other processes get none of these
     * setups and build the HTTP client through getHttpClient.
     */
    private void initSdks() {
        AppLog.info("initApplication---------------");

        NingSignature.setAppContext(this);
        CommonUtils.initFileNamers(this);
        ImageDownloader.getInstance().init(this);
        initHttpClient();
        Fresco.initialize(this);
    }

    private void initHttpClient() {
        // Allows 20 concurrent requests per host instead of OkHttp's default 5. It speaks HTTP/1.1
        // only, with a 10 s connect timeout and a 15 s read timeout.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(20);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher)
                .build();
        httpClient = new AppHttpClient(okClient);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns "google" while no AdLoadInfo has been set.
     */
    public String getAdChannel() {
        if (adLoadInfo == null) {
            return "google";
        }
        return adLoadInfo.getValue();
    }

    public boolean isAppReady() {
        return isAppReady;
    }

    public AppHttpClient getHttpClient() {
        // Builds the client on first use in processes where initSdks never ran.
        if (httpClient == null) {
            initHttpClient();
        }
        return httpClient;
    }

    public boolean isNeedVersionUp() {
        return needVersionUp;
    }

    public PackageInfo getPackageInfo() {
        // Never returns null. If the lookup fails, the error is logged and an empty PackageInfo is
        // returned, so versionName reads null and versionCode 0.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            AppLog.error("Application", ex);
        }
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }

    public Locale getLocale() {
        return locale;
    }

    public long getCurrentUserId() {

        if (userInfo == null) {
            return 0;
        }
        return userInfo.getId();

    }
    public UserInfo getUserInfo()   {
        if( userInfo != null)    {
            return userInfo;
        }
        else    {
            return null;
        }
    }
    public void initUmeng() {
        // 友盟统计初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Baimiao",
           UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Umeng is not started in onCreate; this call is the only path here that initializes it.
     */
    public void initAfterConsent() {
        initUmeng();
    }

    /**
     * A user already in memory wins over the stored copy. With no stored entry the default ""
     * reaches Gson, which returns null for empty input. userInfo then stays null, but setUserInfo
     * still sends the broadcast.
     */
    public void loadUserInfo() {
        if (this.userInfo != null) {
            return;
        }
        SharedPreferences accounts = getSharedPreferences("accounts", MODE_PRIVATE);
        String json = accounts.getString("userInfo", "");
        this.setUserInfo(new Gson().fromJson(json, UserInfo.class));
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isGotoPayAfterBindSocial() {
        return gotoPayAfterBindSocial;
    }

    public boolean isLoggedIn() {
        // A UserInfo that is loaded but whose own flag says logged out counts as not logged in.
        return this.userInfo != null && this.userInfo.isLogin();
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resolved first because SDK setup at the end depends on which process this is.
        String processName = DialogUtils.getProcessName(this, android.os.Process.myPid());
        AppLog.debug(TAG, "onCreate  ... ..." + processName);

        instance = this;
        locale = LocaleHelper.getSystemLocale();

        String lastLang = DialogUtils.getString( this, "data_setting_language" );

        // Only the exact values "cn" (Locale.CHINESE, language only) and "ja" override the system
        // locale; a blank or any other value keeps it.
        if (!CommonUtils.isBlank( lastLang ))  {

            if (lastLang.equals("cn")) {
               locale = Locale.CHINESE;

            } else if (lastLang.equals("ja")){
                locale = Locale.JAPANESE;
            }
        }

        // 监听Activity创建
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                // API 26 is skipped because Android 8.0 throws IllegalStateException when a
                // translucent activity fixes its orientation. On other levels the exception is
                // caught and logged.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    try {
                        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (IllegalStateException e) {
                        AppLog.error(e);
                    }
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                try {
                    // A setLocale call reaches an activity only the next time it resumes, not at
                    // once.
                    LocaleHelper.applyLocale(activity, getAppLocale(MainApplication.this));
                } catch (IllegalStateException e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                    @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });

        /*
         设置app的dark模式
        */
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // With a null process name both branches are skipped and nothing is initialized.
        if (processName != null) {
            boolean defaultProcess = processName.equals("com.melvivo.cn.zhengjianzhao");
            if (defaultProcess) {
                initSdks();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, WebView data directories can't be shared between processes, so each
                // secondary process uses its own name as the suffix. This must run before any
                // WebView is created there.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public void setAdLoadInfo(AdLoadInfo adLoadInfo) {
        this.adLoadInfo = adLoadInfo;
    }

    /**
     * Updates memory and broadcasts first, then writes synchronously with commit, so the entry is
     * on disk when this returns.
     */
    public void saveUserInfo(@NonNull UserInfo userInfo) {
        this.setUserInfo(userInfo);

        String json = new Gson().toJson(userInfo);
        SharedPreferences accounts = getSharedPreferences("accounts", MODE_PRIVATE);
        SharedPreferences.Editor editor = accounts.edit();
        editor.putString("userInfo", json);
        editor.commit();
    }

    public void setGotoPayAfterBindSocial(boolean gotoPayAfterBindSocial) {
        this.gotoPayAfterBindSocial = gotoPayAfterBindSocial;
    }

    public void setNeedVersionUp(boolean needVersionUp) {
        this.needVersionUp = needVersionUp;
        // Stored in the same "accounts" file as the user, so clearUserInfo erases it too.
        SharedPreferences accounts = getSharedPreferences("accounts", MODE_PRIVATE);
        SharedPreferences.Editor editor = accounts.edit();
        editor.putBoolean("setting_need_version_up", this.needVersionUp);
        editor.commit();
    }

    /**
     * 全局通用方法，判断SDK版本是否在某整型值之上
     *  sdkInt是SDK的版本号,名字写在Build.VERSION.SDK_INT中，它的值就是SDK的API版本号
     */
    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public void setAppReady(boolean appReady) {
        isAppReady = appReady;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * Wipes the whole "accounts" file, not just the user entry. It also nulls the field directly
     * rather than through setUserInfo, so no refresh broadcast goes out.
     */
    public void clearUserInfo() {
       SharedPreferences accounts = getSharedPreferences("accounts", MODE_PRIVATE);
       SharedPreferences.Editor editor = accounts.edit();
       editor.clear().commit();
       this.userInfo = null;
    }

    /**
     * Every assignment, null included, broadcasts the refresh action so receivers can reload user
     * data.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        Intent intent = new Intent();
        intent.setAction("com.melvivo.cn.zhengjianzhao.refresh_data");
        sendBroadcast(intent);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
