/*
 * Robolectric tests for the user info screen run against a local API server that AccountTests
 * starts before each test and stops after it, with a user signed in on that server first. They
 * save nickname, gender and birthday through the picker dialogs, unbind the phone after binding an
 * email, and check that the last remaining login cannot be removed. They also upload an avatar
 * picked from a file and compare the stored bytes, and log out. Results are awaited by polling
 * until the expected toast or state appears.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.app;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.await;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.idle;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.ApiServer;
import unnamed.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown for every test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTests.startServer();
    }

    @After
    public void tearDown() {
        AccountTests.stopServer(server);
    }

    private UserInfoActivity open() {
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // await polls until the latest toast has this text; the assert after it then reports the
        // actual latest text if the wait ended without a match.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets every NumberPicker under group, in the pre-order of allViews, to the given values in
     * turn, then presses the view tagged submit. For example, the birthday dialog takes 2000, 2,
     * 29 for its three wheels; a dialog with more wheels than values throws
     * ArrayIndexOutOfBoundsException, and one with fewer makes the count assert fail.
     */
    private static void setWheels(ViewGroup group, int... values) {
        int i = 0;
        for (View view : allViews(group)) {
            if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue(values[i++]);
            }
        }
        assertEquals(values.length, i);
        group.findViewWithTag("submit").performClick();
    }

    /**
     * Returns view first and then each child's subtree in child order, which is a pre-order walk
     * of the tree.
     */
    private static ArrayList<View> allViews(View view) {
        ArrayList<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    @Test
    public void savesNicknameGenderAndBirthday() throws Exception {
        signedIn(server, "mobile", "13500135000");
        UserInfoActivity screen = open();

        ((EditText) screen.findViewById(R.id.nickname_et)).setText("小李");
        screen.findViewById(R.id.gender_tv).performClick();
        // Gender wheel value 1 is saved as female, as the assert after saving shows.
        setWheels(screen.genderPicker.getDialogContainerLayout(), 1);
        screen.findViewById(R.id.birthday_tv).performClick();
        // 2000-02-29 is a leap day, so it must come back unchanged after being stored as seconds
        // and formatted by formatDayFromSeconds.
        setWheels(screen.birthdayPicker.getDialogContainerLayout(), 2000, 2, 29);
        // Pressing submit must also close the birthday dialog.
        assertFalse(screen.birthdayPicker.isShowing());
        shadowOf(screen).clickMenuItem(R.id.user_info_save_menu);

        awaitToast(screen.getString(R.string.user_info_update_successful));
        UserInfo user = app().getUserInfo();
        assertEquals("小李", user.getNickname());
        assertEquals("female", user.getGender());
        assertEquals("2000-02-29", CommonUtils.formatDayFromSeconds(user.getBirthday()));

        ((EditText) screen.findViewById(R.id.nickname_et)).setText("");
        // The empty-nickname toast is read right after the tap with no waiting, so it must be
        // shown before any request goes out.
        shadowOf(screen).clickMenuItem(R.id.user_info_save_menu);
        assertEquals(screen.getString(R.string.user_info_nickname_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindsThePhoneButNotTheLastLoginMethod() throws Exception {
        // The user signs up by mobile and then binds an email through the server backend directly:
        // a code is sent to the address, read back with sentCode and posted with the user id. The
        // reply's value becomes the saved user, so the screen opens with two login methods bound.
        long id = signedIn(server, "mobile", "13500135001").getId();
        JsonObject send = new JsonObject();
        send.addProperty("email", "qian@mail.example");
        send.addProperty("email_type", "email_bind");
        server.backend.handle("api/v2.user/sendVerifyEmailCode", send);
        JsonObject bind = new JsonObject();
        bind.addProperty("email", "qian@mail.example");
        bind.addProperty("code", ApiServer.sentCode("qian@mail.example"));
        bind.addProperty("userId", id);
        JsonObject reply = server.backend.handle("api/v2.user/bindEmail", bind);
        app().saveUserInfo(new Gson().fromJson(reply.get("value"), UserInfo.class));
        UserInfoActivity screen = open();

        screen.findViewById(R.id.bind_mobile_tv).performClick();
        // Confirming the first dialog leads to the code dialog, which is the latest alert dialog
        // once the looper is idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        codeDialog.findViewById(R.id.item_mobile_send).performClick();
        awaitToast(screen.getString(R.string.mobile_code_send_ok));
        // After leaving and returning to the screen, 60 seconds of main-looper time must enable
        // the send button again.
        AccountTests.leaveAndReturn(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeDialog.findViewById(R.id.item_mobile_send).isEnabled());
        ((EditText) codeDialog.findViewById(R.id.item_mobile_code)).setText(ApiServer.sentCode("13500135001"));
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitToast(screen.getString(R.string.user_info_update_successful));
        // Unbinding leaves the verified mobile as an empty string, not null, and the row shows the
        // not-bound text.
        assertEquals("", app().getUserInfo().getVerifiedMobile());
        assertEquals(screen.getString(R.string.user_info_bind_not), ((TextView) screen.findViewById(R.id.bind_mobile_tv)).getText().toString());

        // With the email as the only login left, tapping it shows a refusal dialog, and confirming
        // that dialog keeps the email.
        screen.findViewById(R.id.bind_email_tv).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.user_info_bind_only_one), shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("qian@mail.example", app().getUserInfo().getEmail());
    }

    /** The signed-in user picks a picture file avatar.jpg with this content; returns the stored object's key. */
    private String uploadAvatar(byte[] content) throws Exception {
        // Granting READ_MEDIA_IMAGES on the application first lets the avatar tap below start the
        // picker.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        UserInfoActivity screen = open();
        File file = new File(screen.getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), content);
        // Clearing toasts stops a success toast from an earlier upload in the same test from
        // satisfying awaitToast.
        ShadowToast.reset();

        screen.findViewById(R.id.user_avatar).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker result comes back with result code 1004 and the one chosen item under
        // extra_result_items.
        shadowOf(screen).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));

        awaitToast(screen.getString(R.string.user_info_avatar_successful));
        // The object key is rebuilt from the large avatar URL by cutting off its host prefix and
        // putting the bucket name in front.
        return "example-bucket/" + app().getUserInfo().getLargeAvatar().substring("https://example-bucket.example/".length());
    }

    @Test
    public void uploadsTheAvatarToTheObjectStore() throws Exception {
        signedIn(server, "email", "wu@mail.example");
        byte[] content = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        String key = uploadAvatar(content);
        // The key must sit under today's date folder and end with the picked file's name.
        assertTrue(key.startsWith("example-bucket/" + CommonUtils.getDateDirName()) && key.endsWith("avatar.jpg"));
        assertArrayEquals(content, server.objects.get(key));

        // A second user uploading a file with the same name must not overwrite the first object,
        // so the first key still holds the first bytes.
        signedIn(server, "email", "zheng@mail.example");
        uploadAvatar(new byte[]{(byte) 0xFF, (byte) 0xD8, 5, 6, (byte) 0xFF, (byte) 0xD9});
        assertArrayEquals(content, server.objects.get(key));
    }

    @Test
    public void logsOut() throws Exception {
        signedIn(server, "mobile", "13500135002");
        UserInfoActivity screen = open();

        screen.findViewById(R.id.setting_logout_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout is confirmed by waiting until the screen finishes and then checking that the
        // application is no longer logged in.
        await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertFalse(app().isLoggedIn());
    }
}
