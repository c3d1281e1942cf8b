/*
 * Tests RegisterActivity in its register, reset-password and bind modes against a fresh ApiServer
 * started before each test and stopped after it. fill drives one full pass: it types the account,
 * asks for a code and waits for the "code sent" toast, reads the code the server issued, types it
 * and the password, and submits. Results are checked through the finishing screen, the user record
 * the app has stored and fresh logins against the server. The screens are reached the way a user
 * reaches them, from LoginActivity's menu and links or from UserInfoActivity's bind links, except
 * where an intent carrying mobileMode starts the screen directly.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.app;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.clickAndAwait;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.login;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.next;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.signUp;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.signedIn;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melvivo.cn.zhengjianzhao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A new server for each test, so accounts and issued codes never carry over between tests.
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

    /** Asks for a code, types the one the server sent and the password, and submits. */
    private void fill(RegisterActivity screen, String account, String password, String toast) throws Exception {
        // The code button must be disabled once a code is sent, which shows the countdown has
        // started.
        type(screen, R.id.mobile_et, account);
        clickAndAwait(screen.codeSendButton, screen, screen.getString(R.string.mobile_code_send_ok));
        assertFalse(screen.codeSendButton.isEnabled());
        // The server reports the code it sent for this account, so the test types the same code a
        // user would have received.
        type(screen, R.id.code_et, ApiServer.sentCode(account));
        type(screen, R.id.password_et, password);
        // The register and bind cases pass null here and check the result through the finishing
        // screen and the stored user info.
        clickAndAwait(screen.sendButton, screen, toast);
    }

    @Test
    public void registersByPhoneAndByEmailWithTheIssuedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.register_menu);
        // The register menu starts RegisterActivity for a result; the same intent is used twice,
        // for a phone account and then an email account.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;

        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(screen, "13900139000", "secret1", null);
        assertTrue(screen.isFinishing());
        assertEquals("13900139000", app().getUserInfo().getVerifiedMobile());

        screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(screen, "wang@mail.example", "secret2", null);
        assertTrue(screen.isFinishing());
        // The email registration also hands RESULT_OK back to the login screen, and the new
        // password then logs in with code 0.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("wang@mail.example", app().getUserInfo().getEmail());
        assertEquals(0, login(server, "email", "wang@mail.example", "secret2").get("code").getAsInt());
    }

    @Test
    public void theCodeButtonComesBackAfterTheCountdownWhenTheUserLeftMeanwhile() throws Exception {
        // The screen is started directly in register mode through the mobileMode extra.
        Intent intent = new Intent().putExtra("mobileMode", RegisterActivity.MobileMode.register);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(screen, R.id.mobile_et, "13900139002");
        clickAndAwait(screen.codeSendButton, screen, screen.getString(R.string.mobile_code_send_ok));

        // The user leaves and comes back while the countdown runs, and 60 seconds of looper time
        // then let it run out.
        AccountTests.leaveAndReturn(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // After the countdown the button is enabled again and shows its original label.
        assertTrue(screen.codeSendButton.isEnabled());
        assertEquals(screen.getString(R.string.mobile_code_send), screen.codeSendButton.getText().toString());
    }

    @Test
    public void resetsThePassword() throws Exception {
        // The account must exist on the server before its password can be reset.
        signUp(server, "email", "zhao@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_tv).performClick();

        RegisterActivity screen = next(login, RegisterActivity.class);
        // In reset mode the screen hides mobile_tip_1.
        assertEquals(View.GONE, screen.findViewById(R.id.mobile_tip_1).getVisibility());
        fill(screen, "zhao@mail.example", "newpass", screen.getString(R.string.mobile_code_new_password_login));

        assertEquals(screen.getString(R.string.mobile_code_new_password_login), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // After the reset the new password logs in with code 0, and the old one is refused with
        // code 103.
        assertEquals(0, login(server, "email", "zhao@mail.example", "newpass").get("code").getAsInt());
        assertEquals(103, login(server, "email", "zhao@mail.example", "secret1").get("code").getAsInt());
    }

    @Test
    public void bindsAPhoneAndAnEmail() throws Exception {
        // Binding needs a signed-in user; an email account binds a phone here, and a phone account
        // binds an email further down.
        signedIn(server, "email", "sun@mail.example");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.bind_mobile_tv).performClick();
        RegisterActivity screen = next(info, RegisterActivity.class);
        // Binding asks for no password, so its field is hidden and fill types an empty one.
        assertEquals(View.GONE, screen.passwordLayout.getVisibility());
        fill(screen, "13700137000", "", null);
        assertTrue(screen.isFinishing());
        assertEquals("13700137000", app().getUserInfo().getVerifiedMobile());

        signedIn(server, "mobile", "13600136000");
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.bind_email_tv).performClick();
        screen = next(info, RegisterActivity.class);
        fill(screen, "zhou@mail.example", "", null);
        assertTrue(screen.isFinishing());
        assertEquals("zhou@mail.example", app().getUserInfo().getEmail());
    }

    @Test
    public void emptyCodeShowsItsMessage() {
        // No code is requested here, so submitting with an empty code field must show the
        // wrong-code toast.
        Intent intent = new Intent().putExtra("mobileMode", RegisterActivity.MobileMode.register);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(screen, R.id.mobile_et, "13900139001");
        screen.sendButton.performClick();
        assertEquals(screen.getString(R.string.mobile_code_error_code), ShadowToast.getTextOfLatestToast());
    }
}
