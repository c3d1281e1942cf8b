/*
 * Tests the login screen opened the way the app opens it, through the logindialog broadcast
 * received by a BaseActivity. Accounts are made on the ApiServer with AccountTests.signUp, and
 * then each test types into the screen and waits for the server's reply. It checks the result
 * code, the logged-in user id, and the toasts shown for bad input. It also checks that a non-JSON
 * reply, or a WeChat login without WeChat, leaves nobody logged in.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.app;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.clickAndAwait;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.idle;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.next;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.signUp;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.wxapi.WXEntryActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTests.startServer();
    }

    @After
    public void tearDown() {
        AccountTests.stopServer(server);
    }

    /** The login screen as a screen opens it: the logindialog broadcast. */
    private LoginActivity open() {
        // A plain BaseActivity receives the broadcast and starts LoginActivity for a result, and
        // that intent is then used to build the login screen.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        screen.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao.logindialog"));
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields, ticks the agreement and presses the login button, then waits for the
     * given toast or for the screen to finish.
     */
    private LoginActivity submit(String account, String password, String toast) throws Exception {
        LoginActivity login = open();
        type(login, R.id.mobile_et, account);
        type(login, R.id.password_et, password);
        login.agreeCheckBox.setChecked(true);
        clickAndAwait(login.findViewById(R.id.send_bt), login, toast);
        return login;
    }

    @Test
    public void logsInByPhoneAndByEmail() throws Exception {
        long phoneUser = signUp(server, "mobile", "13800138000", "secret1").getId();
        long emailUser = signUp(server, "email", "li@mail.example", "secret2").getId();

        LoginActivity login = submit("13800138000", "secret1", null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phoneUser, app().getCurrentUserId());

        // The phone user is cleared before the email login, so the id checked afterwards can only
        // come from the second login.
        app().setUserInfo(null);
        login = submit("li@mail.example", "secret2", null);
        assertTrue(login.isFinishing());
        assertEquals(emailUser, app().getCurrentUserId());
    }

    @Test
    public void aPasswordWithAQuoteOrBackslashLogsIn() throws Exception {
        // The password holds a quote and a backslash, both of which must be escaped in JSON, and
        // it must still match.
        long user = signUp(server, "mobile", "13800138002", "pa\"ss\\1").getId();

        LoginActivity login = submit("13800138002", "pa\"ss\\1", null);

        assertTrue(login.isFinishing());
        assertEquals(user, app().getCurrentUserId());
    }

    @Test
    public void aReplyThatIsNotJsonLeavesTheScreenOpen() throws Exception {
        // A separate HTTP server answers every path with an HTML page and status 200. api.base.url
        // is pointed at it for this test only, and stopServer clears the property afterwards.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        try {
            LoginActivity login = open();
            type(login, R.id.mobile_et, "13800138003");
            type(login, R.id.password_et, "secret1");
            login.agreeCheckBox.setChecked(true);
            login.findViewById(R.id.send_bt).performClick();
            // The wait lasts only until the loading dialog closes, after which the screen must
            // still be open and no user saved.
            AccountTests.await(() -> !login.loadingDialog.isShowing());

            assertFalse(login.isFinishing());
            assertFalse(app().isLoggedIn());
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signUp(server, "mobile", "13800138001", "secret1");

        // The server's error text for a wrong password must appear as the toast, and the screen
        // stays open.
        LoginActivity login = submit("13800138001", "wrong1", "账号或密码错误");

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app().isLoggedIn());
    }

    @Test
    public void untickedAgreementAndEmptyFieldsShowTheirMessages() {
        // Each click hits the first rule still failing, each with its own toast: first the
        // agreement is not ticked, then the phone field is empty, then the password is empty.
        LoginActivity login = open();
        login.findViewById(R.id.send_bt).performClick();
        assertEquals(login.getString(R.string.login_tip_p1), ShadowToast.getTextOfLatestToast());

        login.agreeCheckBox.setChecked(true);
        login.findViewById(R.id.send_bt).performClick();
        assertEquals(login.getString(R.string.mobile_code_error_mobile_format), ShadowToast.getTextOfLatestToast());

        type(login, R.id.mobile_et, "13800138000");
        login.findViewById(R.id.send_bt).performClick();
        assertEquals(login.getString(R.string.mobile_code_error_password_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginWithoutWeChatEndsWithoutALogin() {
        LoginActivity login = open();
        login.agreeCheckBox.setChecked(true);
        // No WeChat app is present under Robolectric, so the WeChat entry activity that gets
        // started finishes at once with the not-installed toast, while the login screen stays
        // open.
        login.findViewById(R.id.login_wechat).performClick();
        idle();

        WXEntryActivity entry = next(login, WXEntryActivity.class);

        assertTrue(entry.isFinishing());
        assertEquals(login.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
