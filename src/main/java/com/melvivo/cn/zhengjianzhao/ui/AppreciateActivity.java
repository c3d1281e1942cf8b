/*
 * Runs a tipping screen: the user picks a preset amount or types one, the server creates a coin
 * order, and a payment dialog opens. The chosen payment type is then turned into Alipay or WeChat
 * Pay SDK calls, using parameters returned by the server. Every server reply and the Alipay result
 * come back through one Handler, which routes them by message code and request method name to the
 * handle*Result methods. After a reported success, the order status is polled once a second while
 * it stays created, for up to six queries, and then the supporter avatar list is reloaded. The
 * fields orderInfo, pendingPayment and pollCount are shared across these steps. An order must
 * exist before a payment type is chosen or the order is queried.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.AliPayResult;
import com.melvivo.cn.zhengjianzhao.domain.AlipayInfo;
import com.melvivo.cn.zhengjianzhao.domain.OrderInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.domain.Users;
import com.melvivo.cn.zhengjianzhao.domain.Wxpay;
import com.melvivo.cn.zhengjianzhao.domain.WxpayInfo;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.widget.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PromptDialog;
import unnamed.RequestSigner;
import unnamed.WeChatPayEvent;
import unnamed.CommonUtils;
import unnamed.AliPayEvent;
import unnamed.AppLog;
import androidx.fragment.app.FragmentTransaction;
import unnamed.DialogUtils;
import unnamed.HttpTask;
import unnamed.PaymentDialogFragment;

public class AppreciateActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AppreciateActivity.class.getSimpleName();

    /**
     * Handler message codes. The literal 1016 (Alipay result) and 1 (request reply) are used in
     * handleMessage beside these, so new codes must not reuse any of them.
     */
    public static final int MSG_HIDE_KEYBOARD = 1001;
    public static final int MSG_POLL_ORDER = 1002;

    /**
     * Target id sent with every order and payment request; nothing in this class changes it.
     */
    public long targetId = 1;
    /**
     * Set to true only when WeChat Pay reports errCode -2. It lets the next matching click reuse
     * the unpaid order instead of creating another. It is cleared on WeChat failure or success and
     * on Alipay status 9000.
     */
    public boolean pendingPayment = false;
    /**
     * Last order parsed from a create or query reply. It is replaced by every such reply, even one
     * whose code marks an error. queryOrder and handlePaymentEvent read its id.
     */
    public OrderInfo orderInfo;
    public FlowLayout avatarFlow;

    // 默认赞赏 2 元
    public int selectedAmount = 2;
    /**
     * Number of query replies still reading created since the last payment success. It is reset to
     * 0 before each polling run.
     */
    public int pollCount = 0;

    // 使用静态 Handler 避免内存泄漏
    public final AppreciateHandler handler = new AppreciateHandler(this);

    /**
     * Holds the activity only weakly, so a delayed poll or a late reply queued here does not keep
     * a closed activity in memory.
     */
    public static class AppreciateHandler extends Handler {
        public final WeakReference<AppreciateActivity> activityRef;

        public AppreciateHandler(AppreciateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppreciateActivity activity = activityRef.get();
            // A cleared reference means the activity is gone, so late messages are dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE_KEYBOARD:
                    activity.hideKeyboard();
                    break;
                case MSG_POLL_ORDER:
                    activity.queryOrder();
                    break;
                case 1016: // 支付宝支付结果
                    // msg.obj is the map that PayTask.payV2 returned on the worker thread in
                    // handleAlipayResult. Any status other than 9000 leaves pendingPayment as it
                    // is and does nothing else.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        activity.pendingPayment = false;
                        activity.showLoading();
                        activity.pollCount = 0;
                        // Polling starts one second after success with the counter reset;
                        // handleOrderInfoResult decides whether to poll again.
                        sendEmptyMessageDelayed(MSG_POLL_ORDER, 1000L);
                    }
                    break;
                case 1: // 接口请求结果
                    // Request replies carry the API name under "method" and the body under "data".
                    // A missing method becomes "", matches no branch, and the reply is ignored.
                    String api = msg.getData().getString("method", "");
                    String data = msg.getData().getString("data");

                    if (api.equals("api/order/coinOrderUsers")) {
                        activity.handleSupportersResult(data);
                    } else if (api.equals("pay_center_wxpay_app")) {
                        activity.handleWxpayResult(data);
                    } else if (api.equals("pay_center_ali_app")) {
                        activity.handleAlipayResult(data);
                    } else if (api.equals("order_show_app")) {
                        activity.handleCreateOrderResult(data);
                    } else if (api.equals("api/order/info")) {
                        activity.handleOrderInfoResult(data);
                    } else if (api.equals("api/v2.user/appLaunchWithUser")) {
                        activity.handleUserInfoResult(data);
                    }
                    break;
                case HttpTask.MSG_FINISHED:
                    activity.hideLoading();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the avatar row from the supporter-list reply, and ignores a code above 0 without a
     * toast. The supporter count is parsed from the message field, with 0 as the fallback. For
     * example, message "3" clears the row and adds one avatar per entry in value, while "0" or
     * non-numeric text keeps the old avatars.
     */
    private void handleSupportersResult(String data) {
        hideLoading();
        if (CommonUtils.isBlank(data))
            return;

        Users users = new Gson().fromJson(data, new TypeToken<Users>() {
        }.getType());
        if (users.getCode() > 0)
            return;

        int count = CommonUtils.parseIntOrDefault(users.getMessage(), 0);
        if (count > 0) {
            avatarFlow.removeAllViews();
            for (UserInfo info : users.getValue()) {
                addAvatar(info);
            }
        }
    }

    /**
     * Starts WeChat Pay with the server's wxpay parameters. A blank body shows the create-pay
     * failure toast, and a code above 0 shows the server message. WeChatPayEvent results are
     * handled in onPayEvent.
     */
    private void handleWxpayResult(String data) {
        hideLoading();
        if (CommonUtils.isBlank(data)) {
            showToastRes(R.string.create_pay_fail);
            return;
        }
        WxpayInfo info = new Gson().fromJson(data, new TypeToken<WxpayInfo>() {
        }.getType());
        if (info.getCode() > 0) {
            showToast(info.getMessage());
            return;
        }

        // 微信支付
        Wxpay wxpay = info.getValue().getWxpay();
        // 初始化微信 api
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);

        // The app id is registered before sendReq, and the same id is placed in the request.
        wxapi.registerApp(wxpay.getAppid());
        PayReq req = new PayReq();
        req.appId = wxpay.getAppid();
        req.partnerId = wxpay.getPartnerid();
        req.prepayId = wxpay.getPrepayid();
        req.packageValue = wxpay.getPackageValue();
        req.nonceStr = wxpay.getNoncestr();
        // Concatenating with "" turns the timestamp into the String that PayReq.timeStamp takes.
        req.timeStamp = wxpay.getTimestamp() + "";
        req.sign = wxpay.getSign();

        // 发起微信支付请求
        wxapi.sendReq(req);
    }

    /**
     * Launches Alipay with the order string from the server. Blank and error replies are handled
     * the same way as in handleWxpayResult.
     */
    private void handleAlipayResult(String data) {
        hideLoading();
        if (CommonUtils.isBlank(data)) {
            showToastRes(R.string.create_pay_fail);
            return;
        }
        AlipayInfo info = new Gson().fromJson(data, new TypeToken<AlipayInfo>() {
        }.getType());
        if (info.getCode() > 0) {
            showToast(info.getMessage());
            return;
        }

        // 调用支付宝
        final String orderInfo = info.getValue().getAlipayStr();
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. The
        // result map goes back to the handler as message 1016 and is read on the handler's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AppreciateActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                AppLog.log(AppreciateActivity.TAG, result.toString());

                Message msg = new Message();
                msg.what = 1016;
                msg.obj = result;
                AppreciateActivity.this.handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Saves the user returned in the reply and then shows the join-VIP dialog. An error code shows
     * the server message instead.
     */
    private void handleUserInfoResult(String data) {
        hideLoading();
        if (CommonUtils.isBlank(data))
            return;
        UserInfomation userInfomation = new Gson().fromJson(data, new TypeToken<UserInfomation>() {
        }.getType());
        if (userInfomation.getCode() > 0) {
            showToast(userInfomation.getMessage());
            return;
        }
        // 保存用户信息
        app.saveUserInfo(userInfomation.getValue());
        showJoinVipDialog();
    }

    /**
     * Opens the payment dialog for the newly created order. orderInfo is assigned before the code
     * check, so an error reply still replaces the previous order.
     */
    private void handleCreateOrderResult(String data) {
        hideLoading();
        if (CommonUtils.isBlank(data)) {
            showToastRes(R.string.create_order_fail);
            return;
        }
        orderInfo = new Gson().fromJson(data, new TypeToken<OrderInfo>() {
        }.getType());
        if (orderInfo.getCode() > 0) {
            showToast(orderInfo.getMessage());
            return;
        }
        showPaymentDialog();
    }

    /**
     * Handles each poll reply. Starting from a pollCount of 0, created replies 1 through 5 each
     * schedule another query a second later. The sixth ends polling, still shows the success tip
     * and reloads the supporters. An error, a blank body, or any status other than paid or created
     * stops polling and hides loading.
     */
    private void handleOrderInfoResult(String data) {
        if (CommonUtils.isBlank(data)) {
            hideLoading();
            showToastRes(R.string.create_order_fail);
            return;
        }
        orderInfo = new Gson().fromJson(data, new TypeToken<OrderInfo>() {
        }.getType());
        if (orderInfo.getCode() > 0) {
            hideLoading();
            showToast(orderInfo.getMessage());
            return;
        }
        // On "paid", loading stays visible until the supporter-list reply hides it in
        // handleSupportersResult.
        if (orderInfo.getValue().getStatus().equals("paid")) { // 支付成功
            showToastRes(R.string.coin_pay_success_tip);
            postRequest(handler, "api/order/coinOrderUsers", RequestSigner.sign(this, ""));
        } else if (orderInfo.getValue().getStatus().equals("created")) { // 订单创建中
            pollCount++;
            if (pollCount < 6) {
                handler.sendEmptyMessageDelayed(MSG_POLL_ORDER, 1000);
            } else {
                showToastRes(R.string.coin_pay_success_tip);
                postRequest(handler, "api/order/coinOrderUsers", RequestSigner.sign(this, ""));
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class sets up.
        isVipLoginPending = true;

        super.onCreate(savedInstanceState);

        BaseService.addOrReplaceActivity(this, TAG);

        setContentView(R.layout.activity_appreciate);
        // Each amount row and the video entry are routed to onClick. avatarFlow is found here,
        // before onResume sends the first supporter request.
        findViewById(R.id.appreciate_money_rl_2).setOnClickListener(this);
        findViewById(R.id.appreciate_money_rl_5).setOnClickListener(this);
        findViewById(R.id.appreciate_money_rl_6).setOnClickListener(this);
        findViewById(R.id.appreciate_money_rl_16).setOnClickListener(this);
        findViewById(R.id.appreciate_money_rl_66).setOnClickListener(this);
        findViewById(R.id.appreciate_money_rl_random).setOnClickListener(this);
        findViewById(R.id.ad_video_play).setOnClickListener(this);
        avatarFlow = findViewById(R.id.appreciate_fl);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        findActionBar().setDisplayShowTitleEnabled(false);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the supporter list every time the screen returns to the foreground, for example
        // after coming back from a payment app.
        postRequest(handler, "api/order/coinOrderUsers", RequestSigner.sign(this, ""));
    }

    private void showRandomAmountDialog() {
        View dialogView = View.inflate(this, R.layout.ui_random_money, null);
        final EditText editText = dialogView.findViewById(R.id.item_random_money);
        PromptDialog dialog = new PromptDialog(this);
        // Auto-dismiss is off, so an invalid amount keeps the dialog open. handleRandomAmount
        // dismisses the dialog itself once the amount is valid.
        dialog.setAutoDismiss(false);
        dialog.setTitle(getString(R.string.appreciate_money_random_tip));
        dialog.setView(dialogView);

        dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleRandomAmount(dialog, editText.getText().toString());
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hides the keyboard at once, and again 100 ms later through MSG_HIDE_KEYBOARD.
                hideKeyboard();
                handler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
            }
        });

        dialog.show();
        // Cleared after show, so the dialog window can bring up the soft keyboard for the amount
        // field.
        dialog.getDialogWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Accepts typed amounts from 1 to 10000 inclusive. For example, "0.5" and "10000.5" are
     * rejected with a toast, while "1" and "10000" pass. Blank text is checked before any parsing.
     */
    private void handleRandomAmount(DialogInterface dialog, String text) {
        if (CommonUtils.isBlank(text)) {
            showToastRes(R.string.appreciate_random);
            return;
        } else if (CommonUtils.parseFloatSafe(text) < 1) {
            showToastRes(R.string.appreciate_random);
            return;
        } else if (CommonUtils.parseFloatSafe(text) > 10000) {
            showToastRes(R.string.appreciate_random);
            return;
        }

        // A valid amount closes the dialog. The keyboard is hidden with a delay so it runs after
        // the dialog click has been handled.
        dialog.dismiss();
        handler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);

        // A still-"created" order is reused when the last WeChat payment was cancelled and the
        // typed amount equals the order amount, e.g. 5 for 5.0. Otherwise a new order is created.
        if (pendingPayment && orderInfo != null && CommonUtils.parseFloatSafe(text) == (float) orderInfo.getValue().getAmount() && orderInfo.getValue().getStatus().equals("created")) {
            showPaymentDialog();
        } else {
            showLoading();
            // coinType carries the raw typed text, so "5.50" is sent as typed rather than as a
            // normalized number.
            String content = "\"" + "userId" + "\":\"" + app.getCurrentUserId() + "\",\""
                    + "targetId" + "\":\"" + targetId + "\",\""
                    + "targetType" + "\":\"coin\",\""
                    + "coinType" + "\":\"" + text + "\"";
            postRequest(handler, "order_show_app", RequestSigner.sign(this, content));
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // 多次点击判断
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (vid) {
            // The video entry is registered for clicks but does nothing here.
            case R.id.ad_video_play:
                return;
            case R.id.appreciate_money_rl_2:
                selectedAmount = 2;
                break;
            case R.id.appreciate_money_rl_5:
                selectedAmount = 5;
                break;
            case R.id.appreciate_money_rl_6:
                selectedAmount = 6;
                break;
            case R.id.appreciate_money_rl_16:
                selectedAmount = 16;
                break;
            case R.id.appreciate_money_rl_66:
                selectedAmount = 66;
                break;
            case R.id.appreciate_money_rl_random:
                // A custom amount continues from the dialog's accept button, so the order step
                // below is skipped.
                showRandomAmountDialog();
                return;
        }
        // Same reuse rule as in handleRandomAmount: a cancelled, still-"created" order for the same
        // amount opens the payment dialog again instead of creating a new order.
        if (pendingPayment && orderInfo != null && selectedAmount == orderInfo.getValue().getAmount() && orderInfo.getValue().getStatus().equals("created")) {
            showPaymentDialog();
        } else {
            // A new order is created here, and its reply opens the payment dialog in
            // handleCreateOrderResult.
            showLoading();
            String content = "\"" + "userId" + "\":\"" + app.getCurrentUserId() + "\",\""
                    + "targetId" + "\":\"" + targetId + "\",\""
                    + "targetType" + "\":\"coin\",\""
                    + "coinType" + "\":\"" + selectedAmount + "\"";
            postRequest(handler, "order_show_app", RequestSigner.sign(this, content));
        }
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, so repeated
     * calls leave only one. The transaction goes on the back stack, so Back closes the dialog
     * first.
     */
    private void showPaymentDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("paymentDialog");
        if (null != prev) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        PaymentDialogFragment dialogFragment = PaymentDialogFragment.newInstance(false);
        dialogFragment.show(ft, "paymentDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Calls the base back handling directly, so the Up button does not run the
                // finish() in this class's onBackPressed.
                super.onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * orderInfo must already hold an order, because its id is read here. Each reply replaces
     * orderInfo, so the next poll uses the id from that reply.
     */
    private void queryOrder() {
        String content = "\"" + "userId" + "\":\"" + app.getCurrentUserId() + "\",\""
                + "orderId" + "\":\"" + orderInfo.getValue().getId() + "\"";
        postRequest(handler, "api/order/info", RequestSigner.sign(this, content));
    }

    @Override
    public void onPayEvent(WeChatPayEvent event) {
        super.onPayEvent(event);
        AppLog.log(TAG, "onWeChatPayEvent : " + event.toString());
        if (event.getErrCode() == -1) {
            pendingPayment = false;
            showToastRes(R.string.create_pay_fail);
        } else if (event.getErrCode() == -2) {
            pendingPayment = true;
            showToastRes(R.string.create_pay_cancel);
        } else {
            pendingPayment = false;
            showLoading();
            pollCount = 0;
            handler.sendEmptyMessageDelayed(MSG_POLL_ORDER, 1000);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeChatPayEvent messageEvent) {
        AppLog.log(TAG, "onMessageEvent ActionWeChatPay... ...");
        onPayEvent(messageEvent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AliPayEvent messageEvent) {
        AppLog.log(TAG, "onMessageEvent ActionWeChatPay... ...");
        handlePaymentEvent(messageEvent);
    }

    /**
     * Asks the server for payment parameters for the current order; orderInfo must be set. Alipay
     * replies go to handleAlipayResult and WeChat replies to handleWxpayResult. Other pay types
     * are ignored.
     */
    private void handlePaymentEvent(AliPayEvent event) {
        switch (event.getPayType()) {
            case AliPayEvent.PAY_TYPE_ALIPAY: // 支付宝
                String content = "\"" + "userId" + "\":\"" + app.getCurrentUserId() + "\",\""
                        + "orderId" + "\":\"" + orderInfo.getValue().getId() + "\",\""
                        + "targetId" + "\":\"" + targetId + "\",\""
                        + "targetType" + "\":\"coin\",\""
                        + "payment" + "\":\"alipay\"";
                postRequest(handler, "pay_center_ali_app", RequestSigner.sign(this, content));
                break;
            case AliPayEvent.PAY_TYPE_WECHAT: // 微信
                content = "\"" + "userId" + "\":\"" + app.getCurrentUserId() + "\",\""
                        + "orderId" + "\":\"" + orderInfo.getValue().getId() + "\",\""
                        + "targetId" + "\":\"" + targetId + "\",\""
                        + "targetType" + "\":\"coin\",\""
                        + "payment" + "\":\"wxpay\"";
                postRequest(handler, "pay_center_wxpay_app", RequestSigner.sign(this, content));
                break;
            default:
                break;
        }
    }

    private void addAvatar(UserInfo info) {
        // Each avatar is a 28 dp square drawn with center crop. A blank small-avatar URL falls
        // back to R.drawable.hello_launch_icon.
        int px = CommonUtils.dpToPx(this, 28.0F);
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(this);
        simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(px, px);
        avatarFlow.addView(simpleDraweeView, params);
        if (CommonUtils.isBlank(info.getSmallAvatar())) {
            simpleDraweeView.setImageResource(R.drawable.hello_launch_icon);
        } else {
            simpleDraweeView.setImageURI(Uri.parse(info.getSmallAvatar()));
        }
    }
}
