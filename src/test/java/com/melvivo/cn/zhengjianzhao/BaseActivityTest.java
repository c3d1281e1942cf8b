/*
 * Robolectric tests drive BaseActivity through its broadcast actions and version check, building a
 * fresh, fully set-up activity for each test. Network tests start a local ApiServer and point the
 * app at it through the api.base.url system property. They always stop the server and clear the
 * property in finally, so later tests see no stale address. Results that the activity receives
 * later are awaited by polling while idling the main looper, because work posted to the main
 * thread runs only when that looper is idled.
 */
package com.melvivo.cn.zhengjianzhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.ui.LoginActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.ShareTransActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Adds the app's action prefix and idles the main looper, so the receiver has handled the
     * broadcast before the caller asserts.
     */
    private void broadcast(String action) {
        activity.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds in total, idling the main looper
     * each round. It returns quietly on timeout, so the assertion that follows is what reports a
     * failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appLaunchReplyIsSavedAsTheUser() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.url());
        try {
            broadcast("app_launch");
            // Waits until the reply to the launch request has set the user on the application.
            await(() -> activity.app.getUserInfo() != null);

            assertTrue(activity.app.getCurrentUserId() > 0);
            String saved = activity.getSharedPreferences("accounts", 0).getString("userInfo", "");
            // The JSON saved under userInfo in the accounts preferences must parse back to a
            // UserInfo with the same id as the in-memory user.
            assertEquals(activity.app.getCurrentUserId(), new Gson().fromJson(saved, UserInfo.class).getId());
        } finally {
            server.stop();
            System.clearProperty("api.base.url");
        }
    }

    @Test
    public void loginDialogBroadcastOpensLogin() {
        broadcast("logindialog");

        // The login screen must be started for a result with REQUEST_CODE_LOGIN, not with a plain
        // start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BaseActivity.REQUEST_CODE_LOGIN, started.requestCode);
    }

    @Test
    public void shareAppBroadcastOpensShareDialog() throws Exception {
        broadcast("show.share.app");
        // The dialog field may be set only after the broadcast returns, so the test waits for it
        // before checking that the dialog shows.
        await(() -> activity.shareDialog != null);

        assertTrue(activity.shareDialog.isShowing());
    }

    /**
     * Reads the body text through the platform message view id.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void versionCheckOffersANewerReleaseAndOtherwiseSaysLatest() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.url());
        try {
            ApiServer.publishRelease("1.2.0", "更快的抠图", false);
            // checkAppVersion is called three times against different published releases. Each
            // wait compares the latest dialog with the previous one, so a stale dialog cannot
            // satisfy it.
            activity.checkAppVersion(false);
            await(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            // With 1.1.0 installed and 1.2.0 published, the message lists both versions followed
            // by the release notes.
            assertTrue(message(update), message(update).startsWith("当前版本：1.1.0\n更新版本：1.2.0\n\n更新内容：\n更快的抠图"));
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Accepting the update must open a market link for the app's package.
            assertEquals("market://details?id=com.melvivo.cn.zhengjianzhao", shadowOf(activity).getNextStartedActivity().getDataString());

            // Publishing Backend.APP_VERSION must produce the text_version_tip message naming
            // 1.1.0 instead of an update offer.
            ApiServer.publishRelease(Backend.APP_VERSION, "", false);
            activity.checkAppVersion(false);
            await(() -> ShadowDialog.getLatestDialog() != update);
            assertEquals(activity.getString(R.string.text_version_tip, "1.1.0"), message((AlertDialog) ShadowDialog.getLatestDialog()));

            Dialog latest = ShadowDialog.getLatestDialog();
            // Sets the installed version to 1.9 and publishes 1.10. The expected offer shows that
            // versions are compared number by number: as plain strings, 1.10 would sort before
            // 1.9.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
            ApiServer.publishRelease("1.10", "", false);
            activity.checkAppVersion(false);
            await(() -> ShadowDialog.getLatestDialog() != latest);
            assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("当前版本：1.9\n更新版本：1.10"));
        } finally {
            server.stop();
            System.clearProperty("api.base.url");
        }
    }

    /** The Weibo SDK takes calls once it has readied itself in the background. */
    private static boolean weiboReady() {
        // Any RuntimeException from getAid counts as not ready yet, and await keeps polling until
        // the call returns.
        try {
            com.sina.weibo.sdk.a.getAid();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Test
    public void weiboShareOfAMissingImageStartsNothing() throws Exception {
        // With invalid image data no longer tolerated, decoding a missing file fails as it would
        // on a device, so the share has no image to send.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The show.share.vip action takes a JSON string extra; a value with only a name is enough
        // to build the share dialog and its image file.
        activity.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao.show.share.vip").putExtra("str", "{\"value\":{\"name\":\"VIP\"}}"));
        await(() -> activity.shareDialog != null);
        // Deleting the file leaves imagePath pointing to nothing.
        new File(activity.shareDialog.imagePath).delete();

        activity.shareDialog.findViewById(R.id.shared_share_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No activity started for a result means the share stopped before reaching the SDK.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void firstWeiboShareReachesTheSdkShareScreenWithTheImage() throws Exception {
        activity.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao.show.share.vip").putExtra("str", "{\"value\":{\"name\":\"VIP\"}}"));
        await(() -> activity.shareDialog != null);
        // Waits for the SDK as well as for the dialog, since the click goes through SDK calls.
        await(BaseActivityTest::weiboReady);

        activity.shareDialog.findViewById(R.id.shared_share_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareTransActivity.class.getName(), share.getComponent().getClassName());
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Rebuilding the message from the intent extras checks that non-empty image bytes were
        // packed into the request.
        message.readFromBundle(share.getExtras());
        assertNotNull(message.imageObject);
        assertTrue(message.imageObject.imageData.length > 0);
    }
}
