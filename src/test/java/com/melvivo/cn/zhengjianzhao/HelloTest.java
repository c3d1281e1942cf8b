/*
 * Robolectric tests answer the privacy dialog on the Hello screen and check what each answer
 * leaves behind. Agreeing stores two consent flags, sets the UMConfigure app key, starts
 * BaseService and MainActivity, and finishes. Refusing finishes with no flag set and nothing
 * launched.
 */
package com.melvivo.cn.zhengjianzhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HelloTest {

    private Hello answerPrivacyDialog(int button) {
        // The activity is given window focus before the latest dialog is read, and the test relies
        // on that for the dialog to be showing. Idling afterwards runs what the button's handler
        // posted.
        Hello hello = Robolectric.buildActivity(Hello.class).setup().windowFocusChanged(true).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return hello;
    }

    @Test
    public void agreeStoresConsentStartsUmengAndLaunchesMain() {
        Hello hello = answerPrivacyDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy", false));
        assertTrue(PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy_aggree", false));
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
        assertEquals(BaseService.class.getName(), shadowOf(hello).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hello.isFinishing());
    }

    @Test
    public void denyFinishesWithoutLaunching() {
        Hello hello = answerPrivacyDialog(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(hello.isFinishing());
        assertFalse(PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy", false));
        assertNull(shadowOf(hello).getNextStartedActivity());
    }
}
