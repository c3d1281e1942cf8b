/*
 * Robolectric tests for the appreciation screen, where a user picks or types an amount, an order
 * is created on the ApiServer, and it is paid through Alipay or WeChat Pay. Each test drives the
 * screen with clicks and waits for server replies through AccountTests.await. It then reads the
 * order back from the backend to check its status and payment route. PayTests opens the screens
 * and answers the payment SDKs, and its closeAll runs in teardown before the server is stopped.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.widget.FlowLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ApiServer;
import unnamed.CommonUtils;
import unnamed.PromptDialog;

@RunWith(RobolectricTestRunner.class)
public class AppreciateActivityTest {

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

    private static AppreciateActivity open() {
        Intent intent = new Intent(AccountTests.app(), AppreciateActivity.class);
        return PayTests.open(AppreciateActivity.class, intent);
    }

    private static FlowLayout supporters(AppreciateActivity activity) {
        return activity.findViewById(R.id.appreciate_fl);
    }

    private static void click(AppreciateActivity activity, int id) {
        // CommonUtils.lastClickTime is zeroed before each click, so the previous click's timestamp
        // cannot affect this one.
        CommonUtils.lastClickTime = 0;
        activity.findViewById(id).performClick();
    }

    /** Types the amount into the custom-amount dialog and confirms it. */
    private static PromptDialog customAmount(AppreciateActivity activity, String amount) {
        click(activity, R.id.appreciate_money_rl_random);
        // The latest dialog is the custom-amount PromptDialog that the click above opened.
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_random_money)).setText(amount);
        // The reset ensures that any toast checked afterwards can only come from confirming this
        // amount.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Returns "status/payment" for the screen's current order as the backend reports it, with an
     * empty payment part when no route is recorded. For example, an unpaid Alipay order reads
     * "created/alipay".
     */
    private String payment(AppreciateActivity activity) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", activity.app.getCurrentUserId());
        req.addProperty("orderId", activity.orderInfo.getValue().getId());
        JsonObject order = server.backend.handle("api/order/info", req).getAsJsonObject("value");
        return order.get("status").getAsString() + "/" + (order.has("payment") ? order.get("payment").getAsString() : "");
    }

    @Test
    public void listsTheSupportersFromTheServer() throws Exception {
        UserInfo supporter = AccountTests.signUp(server, "mobile", "13800000011", "secret1");
        JsonObject order = new JsonObject();
        order.addProperty("userId", supporter.getId());
        order.addProperty("targetId", "1");
        order.addProperty("targetType", "coin");
        order.addProperty("coinType", "6");
        // The supporter's coin order is created and marked paid directly on the server before the
        // screen opens, so the list it loads should hold exactly one entry.
        ApiServer.markOrderPaid(server.backend.handle("order_show_app", order).getAsJsonObject("value").get("id").getAsLong());

        AppreciateActivity activity = open();
        AccountTests.await(() -> supporters(activity).getChildCount() > 0);

        assertEquals(1, supporters(activity).getChildCount());
    }

    @Test
    public void aZeroOrEmptyCustomAmountIsRejected() throws Exception {
        AppreciateActivity activity = open();

        // Both "0" and an empty field must raise the same appreciate_random toast and keep the
        // dialog open. Nothing is ordered, so orderInfo is still null at the end.
        for (String amount : new String[]{"0", ""}) {
            PromptDialog dialog = customAmount(activity, amount);
            assertEquals(activity.getString(R.string.appreciate_random), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        AccountTests.idle();
        assertNull(activity.orderInfo);
    }

    @Test
    public void aGoodAmountMakesAnOrderAndEachPayRouteEndsUnpaid() throws Exception {
        AccountTests.signedIn(server, "mobile", "13800000012");
        AppreciateActivity activity = open();

        // "8" is accepted, so the dialog is dismissed by hand, and the test waits for the payment
        // dialog of an 8.0 order.
        customAmount(activity, "8").dismiss();
        AccountTests.await(() -> PayTests.paymentDialog(activity) != null);
        assertEquals(8.0, activity.orderInfo.getValue().getAmount(), 0.001);
        PayTests.pay(activity, R.id.payment_alipay);
        // The Alipay result is visible only through the screen's log. Once it appears, the extra
        // sleep and idle let any follow-up work run. The test then checks that no 9000 status was
        // logged and no order poll is queued.
        AccountTests.await(() -> ShadowLog.getLogsForTag(AppreciateActivity.TAG).stream().anyMatch(l -> l.msg.contains("resultStatus")));
        Thread.sleep(100);
        AccountTests.idle();
        assertTrue(ShadowLog.getLogsForTag(AppreciateActivity.TAG).stream().noneMatch(l -> l.msg.contains("resultStatus=9000")));
        assertFalse(activity.handler.hasMessages(AppreciateActivity.MSG_POLL_ORDER));
        assertEquals("created/alipay", payment(activity));

        // The preset amount of 5 replaces the order, so the wait needs both the payment dialog and
        // the new amount.
        click(activity, R.id.appreciate_money_rl_5);
        AccountTests.await(() -> PayTests.paymentDialog(activity) != null && activity.orderInfo.getValue().getAmount() == 5);
        PayTests.pay(activity, R.id.payment_wxpay);
        AccountTests.await(() -> payment(activity).endsWith("wxpay"));
        // A WeChat ERR_COMM answer must give the create_pay_fail toast, and the order stays
        // created with wxpay as its route.
        PayTests.weChatAnswers(activity, PayResp.ErrCode.ERR_COMM);
        assertEquals(activity.getString(R.string.create_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("created/wxpay", payment(activity));
    }

    @Test
    public void anOtherAmountAfterACancelledWeChatPaymentMakesANewOrder() throws Exception {
        AccountTests.signedIn(server, "mobile", "13800000014");
        AppreciateActivity activity = open();
        click(activity, R.id.appreciate_money_rl_5);
        // Each round cancels a WeChat payment and then chooses another amount: first 5.5 typed
        // into the dialog, then the preset 6. After each choice the screen's order must carry the
        // new amount.
        for (String amount : new String[]{"5.5", "6"}) {
            AccountTests.await(() -> PayTests.paymentDialog(activity) != null);
            PayTests.pay(activity, R.id.payment_wxpay);
            AccountTests.await(() -> payment(activity).endsWith("wxpay"));
            PayTests.weChatAnswers(activity, PayResp.ErrCode.ERR_USER_CANCEL);
            if (amount.equals("6")) {
                click(activity, R.id.appreciate_money_rl_6);
            } else {
                customAmount(activity, amount);
            }
            AccountTests.await(() -> activity.orderInfo.getValue().getAmount() == Double.parseDouble(amount));
            assertEquals(Double.parseDouble(amount), activity.orderInfo.getValue().getAmount(), 0.001);
        }
    }

    @Test
    public void aPaymentTheServerConfirmsThanksAndRefreshesTheSupporters() throws Exception {
        AccountTests.signedIn(server, "mobile", "13800000013");
        AppreciateActivity activity = open();
        click(activity, R.id.appreciate_money_rl_2);
        AccountTests.await(() -> PayTests.paymentDialog(activity) != null);
        PayTests.pay(activity, R.id.payment_wxpay);
        AccountTests.await(() -> payment(activity).endsWith("wxpay"));

        // The order is marked paid on the server before the WeChat success answer, so the screen's
        // confirmation finds it already paid.
        assertTrue(ApiServer.markOrderPaid(activity.orderInfo.getValue().getId()));
        PayTests.weChatAnswers(activity, PayResp.ErrCode.ERR_OK);
        // Each round advances the looper clock by 500 ms so delayed order polls fire, for up to 40
        // rounds, and stops once a supporter row appears.
        for (int i = 0; i < 40 && supporters(activity).getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }

        assertEquals(activity.getString(R.string.coin_pay_success_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, supporters(activity).getChildCount());
    }
}
