/*
 * Robolectric test that builds the settings screen, taps each entry and checks which activity or
 * intent it starts. It then sets a user on the application and checks the signed-in state after a
 * pause and resume. Each tap goes through click, which resets the shared click timestamp, taps the
 * view, drains the main looper and takes the next started intent, so every tap is read on its own.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Intent click(SettingActivity activity, int id) {
        // Each tap starts with the shared CommonUtils.lastClickTime at zero, so taps made back to
        // back in one test all see the same starting value.
        CommonUtils.lastClickTime = 0;
        activity.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted, so the started intent is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call reads
        // the next one; it gives null when nothing started, and target would then throw on
        // getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(SettingActivity activity, int id) {
        return click(activity, id).getComponent().getClassName();
    }

    @Test
    public void opensEachOfItsTargets() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();

        // While nobody is signed in, the header shows the app-name-and-version string formatted
        // with the version given here.
        assertEquals(activity.getString(R.string.setting_app_name_version, "1.1.0"), ((TextView) activity.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals(LoginActivity.class.getName(), target(activity, R.id.control_login));
        assertEquals(GiftActivity.class.getName(), target(activity, R.id.setting_vip_tv));
        assertEquals(SettingLanguageActivity.class.getName(), target(activity, R.id.setting_language_tv));
        // The about entry opens the web page activity with the help page in the links extra, and
        // the rate entry sends a view intent for this package's store page.
        Intent about = click(activity, R.id.setting_about_tv);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("https://zjz.melvivo.cn/zjzhelp.html", about.getStringExtra("links"));
        Intent rate = click(activity, R.id.setting_comment_tv);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melvivo.cn.zhengjianzhao", rate.getDataString());

        ((MainApplication) activity.getApplication()).setUserInfo(
                new UserInfo(7, true, "Mei", "secret", 0, null, null, null, null, false, false, null, null));
        // The user set on the application just above is expected to show only after a pause and
        // resume, which the asserts below check.
        controller.pause().resume();

        // Once signed in, the login entry is hidden, the header ends with the nickname on a new
        // line, and the logo opens the user info screen.
        assertEquals(View.GONE, activity.findViewById(R.id.control_login).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.app_name_tv)).getText().toString().endsWith("\nMei"));
        assertEquals(UserInfoActivity.class.getName(), target(activity, R.id.app_logo));
    }
}
