/*
 * Robolectric tests for the VIP gift screen opened from settings. The screen lists VIP levels from
 * the ApiServer, creates a gift order when a level is tapped, and pays it through Alipay or WeChat
 * Pay. It also lists coupons bought for others, each with a copy button. Tests wait on the
 * screen's vipTipLayout, couponInfo and orderInfo fields and on its log tag, and read order status
 * straight from the backend to confirm what the server recorded.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import standin.ApiServer;
import standin.Backend;
import unnamed.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {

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

    /**
     * Opens settings, taps the VIP entry, and checks that GiftActivity was the activity started.
     * It then waits until both the level buttons and the coupon data have loaded.
     */
    private GiftActivity openFromSettings() throws InterruptedException {
        SettingActivity settings = PayTests.open(SettingActivity.class, null);
        CommonUtils.lastClickTime = 0;
        settings.findViewById(R.id.setting_vip_tv).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        GiftActivity gift = PayTests.open(GiftActivity.class, intent);
        AccountTests.await(() -> gift.vipTipLayout.getChildCount() > 0 && gift.couponInfo != null);
        return gift;
    }

    /** A signed-in user on the VIP screen who has tapped the first level. */
    private GiftActivity orderPlaced() throws InterruptedException {
        AccountTests.signedIn(server, "mobile", "13800000001");
        GiftActivity gift = openFromSettings();
        CommonUtils.lastClickTime = 0;
        // The first child is the first level button. The wait returns once the payment dialog for
        // the new order shows.
        gift.vipTipLayout.getChildAt(0).performClick();
        AccountTests.await(() -> PayTests.paymentDialog(gift) != null);
        return gift;
    }

    /**
     * Reads the status from the backend for the screen's current order, independent of what the
     * screen itself holds.
     */
    private String orderStatus(GiftActivity gift) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", gift.app.getCurrentUserId());
        req.addProperty("orderId", gift.orderInfo.getValue().getId());
        return server.backend.handle("api/order/info", req).getAsJsonObject("value").get("status").getAsString();
    }

    @Test
    public void vipEntryInSettingsShowsTheLevelsTheServerSends() throws Exception {
        GiftActivity gift = openFromSettings();

        assertEquals(1, gift.vipTipLayout.getChildCount());
        Button level = (Button) gift.vipTipLayout.getChildAt(0);
        // The server sends one level labelled VIP, and its id 1 is kept as the button's tag.
        assertEquals(gift.getString(R.string.gift_vip_level_buy, "VIP"), level.getText().toString());
        assertEquals(1L, level.getTag());
    }

    @Test
    public void choosingALevelCreatesAGiftOrderAndOpensThePaymentDialog() throws Exception {
        GiftActivity gift = orderPlaced();

        assertEquals("created", gift.orderInfo.getValue().getStatus());
        assertEquals(1, gift.orderInfo.getValue().getIsGift());
        // The first level's order must be a gift order of 30.0 with status created.
        assertEquals(30.0, gift.orderInfo.getValue().getAmount(), 0.001);
        assertTrue(PayTests.paymentDialog(gift).getDialog().isShowing());
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        GiftActivity gift = orderPlaced();

        PayTests.pay(gift, R.id.payment_alipay);
        // The Alipay outcome appears only in the log. The pause and idle let any follow-up run
        // before the test checks that no 9000 status was logged and no order query is scheduled.
        AccountTests.await(() -> ShadowLog.getLogsForTag(GiftActivity.TAG).stream().anyMatch(l -> l.msg.contains("resultStatus")));
        Thread.sleep(100);
        AccountTests.idle();

        assertTrue(ShadowLog.getLogsForTag(GiftActivity.TAG).stream().noneMatch(l -> l.msg.contains("resultStatus=9000")));
        assertFalse(gift.handler.hasMessages(GiftActivity.MSG_QUERY_ORDER));
        assertEquals("created", orderStatus(gift));
    }

    @Test
    public void weChatPayEndsUnpaidWithItsCancelMessage() throws Exception {
        GiftActivity gift = orderPlaced();

        PayTests.pay(gift, R.id.payment_wxpay);
        // Waits until the screen logs its WeChat Pay request before answering, so the answer
        // arrives while a payment is in progress.
        AccountTests.await(() -> ShadowLog.getLogsForTag(GiftActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("wxpay api")));
        AccountTests.idle();
        PayTests.weChatAnswers(gift, PayResp.ErrCode.ERR_USER_CANCEL);

        // A user cancel must show the cancel toast, set payCancelled, and leave the order created
        // on the server.
        assertEquals(gift.getString(R.string.create_pay_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(gift.payCancelled);
        assertEquals("created", orderStatus(gift));
    }

    @Test
    public void anOrderPaidOnTheServerIsConfirmedByPolling() throws Exception {
        GiftActivity gift = orderPlaced();
        PayTests.pay(gift, R.id.payment_wxpay);
        AccountTests.await(() -> ShadowLog.getLogsForTag(GiftActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("wxpay api")));
        AccountTests.idle();

        // markOrderPaid must report success, and that paid state on the server is what the polling
        // after the WeChat ERR_OK answer finds.
        assertTrue(ApiServer.markOrderPaid(gift.orderInfo.getValue().getId()));
        PayTests.weChatAnswers(gift, PayResp.ErrCode.ERR_OK);
        // Each round advances the main looper clock by 500 ms so delayed queries run. It goes for
        // up to 40 rounds, about 20 seconds of simulated time, and stops once the screen's order
        // reads paid.
        for (int i = 0; i < 40 && !"paid".equals(gift.orderInfo.getValue().getStatus()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }

        assertEquals("paid", gift.orderInfo.getValue().getStatus());
    }

    /** A paid gift order of this user, which gives the user a coupon to pass on. */
    private void giftBought(UserInfo user) {
        JsonObject order = new JsonObject();
        order.addProperty("userId", user.getId());
        order.addProperty("targetId", 1);
        order.addProperty("targetType", "vip");
        order.addProperty("unit", "year");
        order.addProperty("duration", "1");
        order.addProperty("isGive", 1);
        ApiServer.markOrderPaid(server.backend.handle("order_show_app", order).getAsJsonObject("value").get("id").getAsLong());
    }

    @Test
    public void aSecondCouponPageIsNotListedAgainAfterLeavingAndReturning() throws Exception {
        UserInfo user = AccountTests.signedIn(server, "mobile", "13800000003");
        // Buying COUPON_PAGE + 1 gifts makes one more coupon than a page holds, so loading more
        // fetches a second page.
        for (int i = 0; i <= Backend.COUPON_PAGE; i++) {
            giftBought(user);
        }
        GiftActivity gift = openFromSettings();
        // Triggers the second page by hand instead of by scrolling.
        gift.loadMoreListener.onLoadMore();
        AccountTests.await(() -> gift.couponInfo.getValue().size() > Backend.COUPON_PAGE);

        // Pausing and resuming reloads the coupons. The wait expects three coupon log entries in
        // all: the first page, the loaded-more page, and the reload.
        AccountTests.leaveAndReturn(gift);
        AccountTests.await(() -> ShadowLog.getLogsForTag(GiftActivity.TAG).stream().filter(l -> l.msg.startsWith("coupons")).count() == 3);

        // Every coupon code in the list must be distinct, so the reload must not append the second
        // page a second time.
        assertEquals(gift.couponInfo.getValue().size(), gift.couponInfo.getValue().stream().map(c -> c.getCode()).distinct().count());
    }

    @Test
    public void couponsBoughtForOthersAreListedAndCopied() throws Exception {
        UserInfo user = AccountTests.signedIn(server, "mobile", "13800000002");
        giftBought(user);

        GiftActivity gift = openFromSettings();
        String code = gift.couponInfo.getValue().get(0).getCode();
        // couponInfo must support standard Java serialization, since writeObject throws otherwise.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(gift.couponInfo);
        RecyclerView list = gift.recyclerView;
        // The list is measured and laid out at 1080x1920 by hand so its view holders exist. The
        // holder at position 1 must show the first coupon's code.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(1);
        assertNotNull(item);
        assertEquals(code, ((TextView) item.itemView.findViewById(R.id.coupon_code)).getText().toString());
        CommonUtils.lastClickTime = 0;
        item.itemView.findViewById(R.id.coupon_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) gift.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping copy must put the code on the clipboard and show the action_copy toast.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(gift.getString(R.string.action_copy), ShadowToast.getTextOfLatestToast());
    }
}
