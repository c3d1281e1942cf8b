/*
 * Robolectric tests for the VIP dialog that the settings screen shows on the logindialog.vip
 * broadcast. Signed out, the dialog shows the normal title, the price tip and a visible login
 * button, and paying leads to the login screen. Signed in, a WeChat share from the dialog is
 * answered with a successful response through WXEntryActivity, and the test waits until the user's
 * remaining share count reaches 0 while the normal count reads 4. Every test gets its own API
 * server, and tearDown calls PayTests.closeAll before stopping it.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeInfo;
import com.melvivo.cn.zhengjianzhao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;
import unnamed.VipLoginFragment;

@RunWith(RobolectricTestRunner.class)
public class VipLoginFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTests.startServer();
    }

    @After
    public void tearDown() {
        PayTests.closeAll();
        AccountTests.stopServer(server);
    }

    @Test
    public void anExportWithoutCreditsOpensTheVipDialogWithThePriceTip() throws Exception {
        SettingActivity activity = PayTests.open(SettingActivity.class, null);

        // This broadcast carries type 110001, and the dialog is then expected to show the normal
        // title.
        activity.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao.logindialog.vip").putExtra("type", 110001));
        // The tip text is filled in after the view exists, so the wait is for non-empty text and
        // not only for the view.
        AccountTests.await(() -> activity.vipTipView != null && activity.vipTipView.length() > 0);
        Dialog dialog = ((VipLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("vipLoginFragment")).getDialog();

        assertEquals(activity.getString(R.string.vip_login_tip_normal), ((TextView) dialog.findViewById(R.id.vip_login_title)).getText().toString());
        // The tip must be vip_tip_des formatted with 30f.
        assertEquals(activity.getString(R.string.vip_tip_des, 30f), activity.vipTipView.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.vip_login_login).getVisibility());

        dialog.findViewById(R.id.vip_login_pay).performClick();
        AccountTests.idle();
        // While signed out, the pay button starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeChatShareFromTheVipDialogEarnsOneMoreSave() throws Exception {
        AccountTests.signedIn(server, "mobile", "13600136000");
        SettingActivity activity = PayTests.open(SettingActivity.class, null);
        // Unlike the first test, this broadcast has no type extra, and only the tip view's
        // existence is awaited.
        activity.sendBroadcast(new Intent("com.melvivo.cn.zhengjianzhao.logindialog.vip"));
        AccountTests.await(() -> activity.vipTipView != null);
        Dialog dialog = ((VipLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("vipLoginFragment")).getDialog();

        dialog.findViewById(R.id.vip_login_share).performClick();
        // Tapping share sets shareDialog on the activity, and the WeChat friend entry is then
        // tapped in it.
        AccountTests.await(() -> activity.shareDialog != null);
        activity.shareDialog.findViewById(R.id.shared_share_wx_friend).performClick();
        AccountTests.idle();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        PayTests.weChatDelivers(activity, ok, WXEntryActivity.class);
        // The counts change only after the delivered response is handled, so the test polls until
        // the share count reaches 0; the normal count must then be 4.
        AccountTests.await(() -> AccountTests.app().getUserInfo().getRecognize().getRemainShare() == 0);

        RecognizeInfo.Recognize counts = AccountTests.app().getUserInfo().getRecognize();
        assertEquals(0, counts.getRemainShare());
        assertEquals(4, counts.getRemainNormal());
    }
}
