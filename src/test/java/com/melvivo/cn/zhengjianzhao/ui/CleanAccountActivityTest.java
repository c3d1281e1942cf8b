/*
 * Tests account deletion reached from the user info screen: a signed-in user must tick both
 * confirmation boxes before the clean button deletes the account. Success is checked three ways.
 * The screen finishes, the app no longer has a logged-in user, and a password login for the same
 * number gets code 103 from the server.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.app;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.clickAndAwait;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.login;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.next;
import static com.melvivo.cn.zhengjianzhao.ui.AccountTests.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivo.cn.zhengjianzhao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CleanAccountActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTests.startServer();
    }

    @After
    public void tearDown() {
        AccountTests.stopServer(server);
    }

    @Test
    public void deletesTheAccountOnceBothBoxesAreTicked() throws Exception {
        signedIn(server, "mobile", "13300133000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.setting_logout_clear_tv).performClick();
        CleanAccountActivity screen = next(info, CleanAccountActivity.class);

        screen.checkBoxFirst.setChecked(true);
        screen.findViewById(R.id.control_clean).performClick();
        // With only the first box ticked, the click shows the check toast and the screen stays
        // open.
        assertEquals(screen.getString(R.string.setting_logout_clear_check_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.checkBoxSecond.setChecked(true);
        // A null toast means the wait ends only when the screen finishes, which follows the
        // server's reply.
        clickAndAwait(screen.findViewById(R.id.control_clean), screen, null);

        assertTrue(screen.isFinishing());
        assertFalse(app().isLoggedIn());
        // The same credentials are tried on the backend directly, outside the app.
        assertEquals(103, login(server, "mobile", "13300133000", "secret1").get("code").getAsInt());
    }
}
