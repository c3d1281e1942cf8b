/*
 * Lets the user buy VIP levels as gifts and lists the coupons they have been given, with every
 * server reply routed through one handler. Level buttons are built from level data that is fetched
 * once and cached as a string. A button click creates a gift order. An AliPayEvent then picks the
 * payment request, and a successful payment starts a once-a-second order query that ends in a user
 * relaunch request. Replies arrive on ActivityHandler as message 1 with a method name and go to
 * the handle…Result methods, which share orderInfo, selectedLevelId and the coupon paging fields.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tjhello.lib.billing.base.info.BillingEasyResult;
import com.tjhello.lib.billing.base.info.ProductInfo;
import com.tjhello.lib.billing.base.info.PurchaseHistoryInfo;
import com.tjhello.lib.billing.base.info.PurchaseInfo;
import com.tjhello.lib.billing.base.listener.BillingEasyListener;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.AliPayResult;
import com.melvivo.cn.zhengjianzhao.domain.AlipayInfo;
import com.melvivo.cn.zhengjianzhao.domain.CouponInfo;
import com.melvivo.cn.zhengjianzhao.domain.OrderInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeDefaultInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.domain.VipLevel;
import com.melvivo.cn.zhengjianzhao.domain.Wxpay;
import com.melvivo.cn.zhengjianzhao.domain.WxpayInfo;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CommonUtils;
import unnamed.CouponAdapter;
import unnamed.PromptDialog;
import unnamed.DeviceInfo;
import unnamed.DialogUtils;
import unnamed.HttpTask;
import androidx.fragment.app.FragmentTransaction;
import unnamed.OnItemClickListener;
import unnamed.PaymentDialogFragment;
import unnamed.AliPayEvent;
import unnamed.RequestSigner;
import unnamed.WeChatPayEvent;
import unnamed.AppLog;

/**
 * Implements OnClickListener so one handler serves both the promotion item and every generated
 * level button. The two are told apart by view id and by whether the view is a Button, and level
 * buttons carry their level id in the view tag.
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Used as the log tag and as the key under which BaseService registers this activity in
     * onCreate.
     */
    public final static String TAG = GiftActivity.class.getSimpleName();

    /**
     * Makes the handler send one order query. Each time it is posted it is delayed by 1000 ms,
     * which sets the polling rate.
     */
    public final static int MSG_QUERY_ORDER = 1002;


    public SwipeRefreshLayout refreshLayout;
    public SwipeMenuRecyclerView recyclerView;
    public LinearLayout vipTipLayout;
    public CouponAdapter couponAdapter;

    /**
     * Latest order parsed from a create or query reply. Payment requests and order queries read
     * its id, so it has to be set before a payment event or a query message is handled.
     */
    public OrderInfo orderInfo;
    /**
     * Page zero replaces this; later pages are appended to its value list. The copy and share
     * listeners index into that list by adapter position.
     */
    public CouponInfo couponInfo;

    /**
     * Level id taken from the tag of the last clicked level button and sent as targetId in order
     * and payment requests.
     */
    public long selectedLevelId;
    /**
     * Set only when a WeChat result has error code -2. Together with lastLevelId it lets a repeat
     * click on the same level reopen the payment dialog for the held order instead of creating
     * another.
     */
    public boolean payCancelled = false;
    public long lastLevelId = 0L;
    /**
     * Counts order queries answered with status created since the last reset. A successful payment
     * resets it to 0, and polling stops once it reaches 6.
     */
    public int pollCount = 0;
    /**
     * Page index sent as the cursor. Zero means the first page, whose reply replaces the list
     * instead of appending to it.
     */
    public int couponCursor = 0;

    /**
     * Cleared when a page comes back empty, which stops onLoadMore from asking for further pages.
     */
    public boolean hasMoreCoupons = true;
    public boolean loadingCoupons = false;

    /**
     * Only onPurchases acts. A successful store purchase is reported to the server as a gift order
     * for the current order and level, and any failure is logged and shown as a toast; the other
     * callbacks are empty.
     */
    public final BillingEasyListener billingListener = new BillingEasyListener() {

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> data) {
            if (result.isSuccess) {
                createGoogleOrder();
            } else {
                AppLog.error("onPurchaseFail : " + result.responseMsg);
                showToastRes(R.string.create_pay_fail);
            }
        }

        @Override
        public void onConnection(@NonNull BillingEasyResult result) {

        }


        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @NonNull String productType, @NonNull List<PurchaseInfo> data) {

        }

        @Override
        public void onQueryOrderHistory(@NonNull BillingEasyResult result, @NonNull String productType, @NonNull List<PurchaseHistoryInfo> data) {

        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> data) {

        }

        @Override
        public void onDisconnected() {

        }
    };

    /**
     * Pull-to-refresh only sends a launch request. The reply stops the refresh indicator in
     * handleUserInfoResult and rebuilds the level buttons.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            sendAppLaunch();
        }
    };

    public SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {

            // Guards against overlapping page requests. The cursor advances before the request,
            // and loadingCoupons is cleared when a page response is parsed in handleCouponsResult.
            if (!loadingCoupons && hasMoreCoupons) {
                loadingCoupons = true;
                couponCursor++;
                requestCoupons();
            }
        }
    };

    /**
     * The body is a JSON fragment without braces that is passed to RequestSigner.sign. The reply
     * is routed by method name to handleUserInfoResult.
     */
    private void sendAppLaunch() {

        String deviceId = DeviceInfo.getInstance().getImei(this);

        String data = "\"imei\":\"" + deviceId + "\"," +
                "\"userId\":\"" + app.getCurrentUserId() + "\"";

        postRequest(handler, "api/v2.user/appLaunchWithUser", RequestSigner.sign(this, data));
    }

    /**
     * Copies the code of the coupon at the tapped position, so couponInfo's list and the adapter's
     * rows must stay in the same order.
     */
    public OnItemClickListener copyListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Ignores rapid repeat taps so one tap gives one copy and one toast.
            if (CommonUtils.isDoubleClick()) return;
            AppLog.info(TAG, "copy : " + position);
            copyToClipboard(couponInfo.getValue().get(position).getCode());
            showToastRes(R.string.action_copy);
        }
    };

    /**
     * Picks the first level whose yearly price equals the coupon's rate within 0.000001. If one is
     * found the share text names that level twice; otherwise a plain text with only the code is
     * used. A rate of 98.0 matches a year price of 98.0 but not 98.01.
     */
    public OnItemClickListener shareListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isDoubleClick()) return;
            double couponRate = couponInfo.getValue().get(position).getRate();
            VipLevel vipLevelInfo = null;
            int size = recognizeDefaultInfo.getValue().getLevels().size();
            for (int i = 0; i < size; i++) {
                final VipLevel model = recognizeDefaultInfo.getValue().getLevels().get(i);
                if (isSameRateValue(model.getYearPrice(), couponRate)) {
                    vipLevelInfo = model;
                    break;
                }
            }
            String code = couponInfo.getValue().get(position).getCode();
            String shareInfo = String.format(getResources().getString(R.string.gift_coupon_share), code);
            if (vipLevelInfo != null) {
                shareInfo = String.format(getResources().getString(R.string.gift_coupon_share_vip), vipLevelInfo.getName(), code, vipLevelInfo.getName());
            }
            shareText(getResources().getString(R.string.action_share_to), getResources().getString(R.string.action_share), shareInfo);
        }
    };

    /**
     * The one handler for HTTP replies, order-query ticks and Alipay results. All requests in this
     * class post back to it.
     */
    public final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Asks for the held order's status; orderInfo must be non-null. handleOrderInfoResult decides
     * from the reply whether to query again.
     */
    private void queryOrder() {

        String data = "\"userId\":\"" + app.getCurrentUserId() + "\"," +
                "\"orderId\":\"" + orderInfo.getValue().getId() + "\"";

        postRequest(handler, "api/order/info", RequestSigner.sign(this, data));
    }

    /**
     * Requests the page at couponCursor, which callers set before calling this.
     */
    private void requestCoupons() {

        String data = "\"userId\":\"" + app.getCurrentUserId() + "\", " +
                "\"cursor\":" + couponCursor;

        postRequest(handler, "api/coupon/getUserGivenCoupons", RequestSigner.sign(this, data));
    }

    /**
     * Shown instead of ordering when nobody is logged in. The positive button only broadcasts the
     * login-dialog action, so the actual login is left to whatever receives it.
     */
    private void showLoginTipDialog() {

        View customView = View.inflate(this, R.layout.ui_login_tip, null);
        PromptDialog tipDialog = new PromptDialog(this);
        tipDialog.setAutoDismiss(true);
        tipDialog.applyDefaultStyle();
        tipDialog.setView(customView);
        tipDialog.setPositiveButton(getResources().getString(R.string.login_tip_button_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent();
                intent.setAction("com.melvivo.cn.zhengjianzhao.logindialog");
                sendBroadcast(intent);
            }
        });

        tipDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                hideKeyboard();
            }
        });
        tipDialog.show();

        // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the dialog's window take input-method
        // focus. This is why the negative button hides the keyboard on dismiss.
        tipDialog.getDialogWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Reports a completed store purchase for the held order and selected level as a gift (isGive
     * 1). Loading stays visible until a response message hides it.
     */
    private void createGoogleOrder() {

        showLoading();

        String data = "\"userId\":\"" + app.getCurrentUserId() + "\"," +
                "\"orderId\":\"" + orderInfo.getValue().getId() + "\"," +
                "\"targetId\":\"" + selectedLevelId + "\"," +
                "\"targetType\":\"vip\"," +
                "\"isGive\":" + 1;

        postRequest(handler, "api/v2.order/createGoogleOrder", RequestSigner.sign(this, data));
    }

    /**
     * Removes any dialog already tagged paymentDialog in the same transaction before showing a new
     * one, so repeated calls do not stack dialogs. The show is skipped when
     * DialogUtils.isActivityValid returns false.
     */
    private void showPaymentDialog() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("paymentDialog");
        if (dialogFragment != null) {
            transaction.remove(dialogFragment);
        }
        transaction.addToBackStack(null);
        PaymentDialogFragment paymentDialog = PaymentDialogFragment.newInstance(false);
        if (DialogUtils.isActivityValid(GiftActivity.this)) {
            paymentDialog.show(transaction, "paymentDialog");
        }
    }


    @Override
    public void onBackPressed() {
        // super handles the back stack (for example a showing payment dialog), and then the
        // activity finishes either way.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The double-click check runs before both branches, so neither the promotion page nor an
        // order can be opened twice by a quick double tap.
        if (CommonUtils.isDoubleClick()) return;
        if (id == R.id.item_promotion_q) {

            Intent promotionIntent = new Intent(this, WebViewActivity.class);
            promotionIntent.putExtra("links", "https://promo.example/whatisyouhui.html");
            promotionIntent.putExtra("title", getResources().getString(R.string.setting_promotion));
            startActivity(promotionIntent);
            return;
        }

        // Any Button reaching this listener is treated as a level button, so its tag must hold a
        // level id.
        if (view instanceof Button) {

            if (!app.isLoggedIn()) {
                showLoginTipDialog();
                return;
            }

            // The tag was set from the level's id in addVipLevelButton; toString and parseLongSafe
            // turn it back into a long.
            selectedLevelId = CommonUtils.parseLongSafe(view.getTag().toString());
            AppLog.info(TAG, "levelId : " + selectedLevelId);

            // Reuse path. If WeChat payment was cancelled, the same level is clicked again and the
            // held order is still created, the dialog reopens over that order. For example: click
            // level 3, cancel in WeChat, click level 3 again, and no new order request is sent.
            if (payCancelled && lastLevelId == selectedLevelId && orderInfo != null && orderInfo.getValue().getStatus().equals("created")) {
                showPaymentDialog();
                return;
            }

            // Recorded before the new order request so that the next click can be compared against
            // it.
            lastLevelId = selectedLevelId;

            // Every order made here is one year of the level, type new, marked as a gift.
            String data = "\"userId\":\"" + app.getCurrentUserId() + "\"," +
                    "\"targetId\":\"" + selectedLevelId + "\"," +
                    "\"targetType\":\"vip\"," +
                    "\"unit\":\"" + "year" + "\"," +
                    "\"duration\":\"" + "1" + "\"," +
                    "\"type\":\"new\"," +
                    "\"isGive\":" + 1;

            postRequest(handler, "order_show_app", RequestSigner.sign(this, data));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addOrReplaceActivity(this, TAG);
        setContentView(R.layout.activity_gift);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary_light);
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView.useDefaultLoadMore();
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflating against the recycler without attaching gives the header layout params from
        // that parent; addHeaderView then places it above the coupons.
        View headerView = getLayoutInflater().inflate(R.layout.ui_gift_header, recyclerView, false);
        // Level buttons are later added to this container, which lives in the header and so stays
        // above the coupon list.
        vipTipLayout = headerView.findViewById(R.id.vip_tip_content_ll);

        // The adapter is not set here. handleCouponsResult attaches it on the first page reply.
        recyclerView.addHeaderView(headerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeChatPayEvent result) {
        AppLog.info(TAG, "onMessageEvent ActionWeChatPay... ...");
        onPayEvent(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home)
            return super.onOptionsItemSelected(item);

        // Calls the superclass back handling directly, so this class's onBackPressed and its
        // finish call are not run for the home item.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the level buttons and reloads the coupon list from its first page,
        // which replaces the pages already listed.
        onUserInfoUpdated();
        couponCursor = 0;
        requestCoupons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();

        AppLog.info(TAG, "initUser-------------");

        if (app.getUserInfo() == null) {  // 没有用户信息时广播重新获取

            Intent intent = new Intent();
            intent.setAction("com.melvivo.cn.zhengjianzhao.app_launch");
            sendBroadcast(intent);
        }

        loadRecognizeDefaultInfo();
    }

    @Override
    public void loadRecognizeDefaultInfo() {
        super.loadRecognizeDefaultInfo();

        // A fetch is triggered only when nothing is in memory and no cached string exists. The
        // response is cached by handleRecognizeInfoResult, which then calls back here.
        if (recognizeDefaultInfo == null || recognizeDefaultInfo.getValue() == null) {
            String data = DialogUtils.getString(this, "data_recognize_info_default");
            if (CommonUtils.isBlank(data)) {
                postRequest(handler, "api/recognize/recognizeInfo", RequestSigner.sign(this, ""));
                return;
            }
        }
        // Old buttons are removed first, so repeated calls from resume, refresh and launch replies
        // do not duplicate them.
        vipTipLayout.removeAllViews();
        int size = recognizeDefaultInfo.getValue().getLevels().size();
        for (int i = 0; i < size; i++) {
            final VipLevel model = recognizeDefaultInfo.getValue().getLevels().get(i);
            addVipLevelButton(model);
        }
    }

    /**
     * Handles each query reply. After a payment success pollCount is 0; a created reply makes it 1
     * and posts the next query a second later. On the sixth created reply it reaches 6, polling
     * stops, and a launch request is sent anyway.
     */
    private void handleOrderInfoResult(String d) {

        AppLog.debug(TAG, "order : " + d);
        if (CommonUtils.isBlank(d)) {
            hideLoading();
            showToastRes(R.string.create_order_fail);
            return;
        }
        Type type = new TypeToken<OrderInfo>() {
        }.getType();
        Gson gs = new Gson();
        orderInfo = gs.fromJson(d, type);
        // A positive code marks a server-side failure, whose message is shown as is.
        if (orderInfo.getCode() > 0) {
            hideLoading();
            showToast(orderInfo.getMessage());
        } else {
            // For "paid", loading stays visible until the launch response hides it in
            // handleUserInfoResult. Any status other than "paid" or "created" just stops the
            // spinner.
            if (orderInfo.getValue().getStatus().equals("paid")) {
                sendAppLaunch();
            } else if (orderInfo.getValue().getStatus().equals("created")) {
                pollCount = pollCount + 1;
                if (pollCount < 6) {
                    handler.sendEmptyMessageDelayed(MSG_QUERY_ORDER, 1000);
                } else {
                    hideLoading();
                    sendAppLaunch();
                }
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Cursor 0 replaces the list and attaches the adapter on first use; any other cursor appends a
     * page. Both paths clear loadingCoupons once a parsed page is accepted.
     */
    private void handleCouponsResult(String response) {

        AppLog.debug(TAG, "coupons : " + response);
        if (CommonUtils.isBlank(response)) return;
        Type type = new TypeToken<CouponInfo>() {
        }.getType();
        Gson gs = new Gson();
        // Stops the pull-to-refresh indicator for any non-blank reply, including ones rejected
        // below.
        refreshLayout.setRefreshing(false);

        if (couponCursor == 0) {
            couponInfo = gs.fromJson(response, type);
            if (couponInfo == null || couponInfo.getCode() > 0) return;
            if (couponAdapter != null) {
                couponAdapter.setData(couponInfo);
            } else {
                couponAdapter = new CouponAdapter(this, couponInfo);
                couponAdapter.setOnCopyClickListener(copyListener);
                couponAdapter.setOnShareClickListener(shareListener);
                couponAdapter.notifyDataSetChanged();
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(couponAdapter);
            }
            // An empty first page tells the load-more footer the data is empty with nothing more.
            // Otherwise it reports data with more to load.
            if (couponInfo.getValue().size() == 0) {
                hasMoreCoupons = false;
                recyclerView.loadMoreFinish(true, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                hasMoreCoupons = true;
            }
            loadingCoupons = false;
        } else {

            CouponInfo tempInfo = gs.fromJson(response, type);
            // An empty or missing page ends paging. If cursor 3 returns no coupons, hasMoreCoupons
            // becomes false and onLoadMore stops asking, until onResume resets the cursor to 0.
            if (tempInfo == null || tempInfo.getValue().size() <= 0) {
                hasMoreCoupons = false;
            } else {
                couponInfo.getValue().addAll(tempInfo.getValue());
                if (couponAdapter != null) {
                    couponAdapter.setData(couponInfo);
                }
                hasMoreCoupons = true;
            }
            loadingCoupons = false;
            recyclerView.loadMoreFinish(false, hasMoreCoupons);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The raw reply is cached only when it parses and its code is not positive, so a failed reply
     * is not stored. The call at the end then builds the buttons from it.
     */
    private void handleRecognizeInfoResult(String response) {

        AppLog.debug(TAG, "recognizeInfo : " + response);
        if (CommonUtils.isBlank(response)) return;
        Type type = new TypeToken<RecognizeDefaultInfo>() {
        }.getType();
        Gson gs = new Gson();
        RecognizeDefaultInfo recognizeInfo = gs.fromJson(response, type);

        if (recognizeInfo == null || recognizeInfo.getCode() > 0)
            return;

        DialogUtils.putString(this, "data_recognize_info_default", response);

        loadRecognizeDefaultInfo();
    }

    /**
     * Clears both the refresh indicator and loading before any check, so every launch reply, even
     * a blank one, ends them.
     */
    private void handleUserInfoResult(String response) {

        refreshLayout.setRefreshing(false);
        hideLoading();

        AppLog.debug(TAG, "launch : " + response);
        if (CommonUtils.isBlank(response)) return;
        Type type = new TypeToken<UserInfomation>() {
        }.getType();
        Gson gs = new Gson();
        UserInfomation userInfomation = gs.fromJson(response, type);

        if (userInfomation.getCode() > 0) {
            showToast(userInfomation.getMessage());
        } else {
            // Stores the new user info; onUserInfoUpdated then rebuilds the level buttons from it.
            app.setUserInfo(userInfomation.getValue());
            onUserInfoUpdated();
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // Shows the title with an up arrow, which onOptionsItemSelected handles as home.
        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
        findActionBar().setTitle(R.string.gift_title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AliPayEvent result) {
        AppLog.info(TAG, "onMessageEvent ActionWeChatPay... ...");
        handlePayEvent(result);
    }


    @Override
    public void onPayEvent(WeChatPayEvent respResult) {
        super.onPayEvent(respResult);

        AppLog.info(TAG, "onWeChatPayEvent");

        if (respResult.getErrCode() == -1) {
            payCancelled = false;
            showToastRes(R.string.create_pay_fail);
        } else if (respResult.getErrCode() == -2) {
            payCancelled = true;
            showToastRes(R.string.create_pay_cancel);
        } else {
            payCancelled = false;
            pollCount = 0;
            showLoading();
            handler.sendEmptyMessageDelayed(MSG_QUERY_ORDER, 1000);
        }
    }

    /**
     * Stores the new order, which later payment requests and the reuse check in onClick read.
     * Success opens the payment dialog.
     */
    private void handleCreateOrderResult(String response) {

        AppLog.debug(TAG, "order : " + response);
        hideLoading();
        if (CommonUtils.isBlank(response)) {
            showToastRes(R.string.create_order_fail);
            return;
        }
        Type type = new TypeToken<OrderInfo>() {
        }.getType();
        Gson gs = new Gson();
        orderInfo = gs.fromJson(response, type);
        if (orderInfo.getCode() > 0) {
            showToast(orderInfo.getMessage());
        } else {
            showPaymentDialog();
        }
    }

    /**
     * Copies the server-supplied payment fields into a PayReq and hands it to the WeChat app. The
     * timestamp becomes a string by concatenation, and the outcome returns later as a
     * WeChatPayEvent.
     */
    private void handleWxpayResult(String response) {

        hideLoading();
        AppLog.debug(TAG, "wxpay api : " + response);
        if (CommonUtils.isBlank(response)) {
            showToastRes(R.string.create_pay_fail);
            return;
        }
        Type type = new TypeToken<WxpayInfo>() {
        }.getType();
        Gson gs = new Gson();
        WxpayInfo wxpayInfo = gs.fromJson(response, type);
        if (wxpayInfo.getCode() > 0) {
            showToast(wxpayInfo.getMessage());
        } else {
            Wxpay wxpay = wxpayInfo.getValue().getWxpay();
            IWXAPI api = WXAPIFactory.createWXAPI(this, null);
            api.registerApp(wxpay.getAppid());

            PayReq request = new PayReq();
            request.appId = wxpay.getAppid();
            request.partnerId = wxpay.getPartnerid();
            request.prepayId = wxpay.getPrepayid();
            request.packageValue = wxpay.getPackageValue();
            request.nonceStr = wxpay.getNoncestr();
            request.timeStamp = "" + wxpay.getTimestamp();
            request.sign = wxpay.getSign();
            api.sendReq(request);
        }
    }

    /**
     * payV2 runs on a new thread, and its result map is posted to the handler as message 1016 so
     * the status check runs on the main thread.
     */
    private void handleAlipayResult(String response) {

        hideLoading();
        if (CommonUtils.isBlank(response)) {
            showToastRes(R.string.create_pay_fail);
            return;
        }
        Type type = new TypeToken<AlipayInfo>() {
        }.getType();
        Gson gs = new Gson();
        AlipayInfo alipayInfo = gs.fromJson(response, type);
        if (alipayInfo.getCode() > 0) {
            showToast(alipayInfo.getMessage());
        } else {

            final String payInfo = alipayInfo.getValue().getAlipayStr();
            // 在子线程中发起支付宝支付
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(GiftActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    AppLog.info(TAG, result.toString());
                    Message msg = new Message();
                    msg.what = 1016;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Margins are 10dp left, top and right and none below, so stacked buttons are spaced by their
     * top margins. The tag holds the level id that onClick reads back.
     */
    private void addVipLevelButton(VipLevel model) {

        int padding = CommonUtils.dpToPx(this, 10);

        Button levelButton = new Button(this);
        levelButton.setTextSize(16);
        levelButton.setTextColor(getResources().getColor(android.R.color.white));
        levelButton.setText(String.format(getResources().getString(R.string.gift_vip_level_buy), model.getName()));
        levelButton.setBackgroundResource(R.drawable.bg_border_corner_primary);
        levelButton.setTag(model.getId());
        levelButton.setEnabled(true);
        levelButton.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(padding, padding, padding, 0);
        vipTipLayout.addView(levelButton, params);
    }

    /**
     * Returns true only when a level with this id exists and has seq 1. An unknown id leaves level
     * at 0 and gives false.
     */
    private boolean isSeqOneLevel(long levelId) {

        int level = 0;

        for (int i = 0, size = recognizeDefaultInfo.getValue().getLevels().size(); i < size; i++) {
            final VipLevel model = recognizeDefaultInfo.getValue().getLevels().get(i);
            if (model.getId() == levelId) {
                level = model.getSeq();
                break;
            }
        }

        return level == 1;
    }

    /**
     * The Alipay and WeChat branches request payment for orderInfo's id, so an order must be held
     * before this event arrives. The Google branch opens an app-market page.
     */
    private void handlePayEvent(AliPayEvent event) {
        switch (event.getPayType()) {
            case AliPayEvent.PAY_TYPE_GOOGLE:
                AppLog.info(TAG, "ORDER_PAY_PEYMENT_GOOGLE : " + selectedLevelId);
                if (isSeqOneLevel(selectedLevelId)) {

                    DialogUtils.openAppMarket(this, "com.zjz.prevone");
                } else {
                    DialogUtils.openAppMarket(this, "com.zjz.prevone");
                }

                break;
            case AliPayEvent.PAY_TYPE_ALIPAY:
                // Unlike the WeChat branch, this branch shows no loading. handleAlipayResult still
                // hides it when the reply arrives.
                String alipayData = "\"userId\":\"" + app.getCurrentUserId() + "\"," +
                        "\"orderId\":\"" + orderInfo.getValue().getId() + "\"," +
                        "\"targetId\":\"" + selectedLevelId + "\"," +
                        "\"targetType\":\"vip\"," +
                        "\"payment\":\"alipay\"";

                postRequest(handler, "pay_center_ali_app", RequestSigner.sign(this, alipayData));

                break;

            case AliPayEvent.PAY_TYPE_WECHAT:
                // Only the WeChat branch shows loading here. handleWxpayResult hides it when
                // the response arrives.
                showLoading();

                String data = "\"userId\":\"" + app.getCurrentUserId() + "\"," +
                        "\"orderId\":\"" + orderInfo.getValue().getId() + "\"," +
                        "\"targetId\":\"" + selectedLevelId + "\"," +
                        "\"targetType\":\"vip\"," +
                        "\"payment\":\"wxpay\"";

                postRequest(handler, "pay_center_wxpay_app", RequestSigner.sign(this, data));

                break;

        }
    }

    /**
     * Absolute tolerance, exclusive on both ends. 9.9 and 9.9000005 differ by 0.0000005 and match,
     * while 9.9 and 9.90001 do not.
     */
    private boolean isSameRateValue(double rateValue, double pRate) {

        double differValue = rateValue - pRate;
        return differValue > -0.000001 && differValue < 0.000001;
    }

    /**
     * A static nested class with a weak reference, so pending delayed messages such as order
     * queries do not keep the activity alive. Messages arriving after it is collected are dropped.
     */
    public static class ActivityHandler extends Handler {

        public final WeakReference<GiftActivity> activityRef;

        public ActivityHandler(GiftActivity activity) {
            this.activityRef = new WeakReference<GiftActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            GiftActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Any HttpTask.MSG_FINISHED message hides the loading indicator, whatever request
                // it came from.
                case HttpTask.MSG_FINISHED:
                    activity.hideLoading();
                    break;
                case 1:
                    // Message 1 carries the request method name and response body in its data
                    // bundle. A missing method defaults to the empty string and matches no branch.
                    String method = msg.getData().getString("method", "");
                    String data = msg.getData().getString("data");
                    if (method.equals("pay_center_wxpay_app")) {          // 微信支付
                        activity.handleWxpayResult(data);
                    } else if (method.equals("pay_center_ali_app")) {   // 支付宝支付
                        activity.handleAlipayResult(data);
                    } else if (method.equals("order_show_app")) {        // 获取购买订单
                        activity.handleCreateOrderResult(data);
                    } else if (method.equals("api/order/info")) {                   // 查询订单
                        activity.handleOrderInfoResult(data);
                    } else if (method.equals("api/v2.user/appLaunchWithUser")) {     // 注册启动参数
                        activity.handleUserInfoResult(data);
                    } else if (method.equals("api/recognize/recognizeInfo")) {         // 获取识别默认信息
                        activity.handleRecognizeInfoResult(data);
                    } else if (method.equals("api/coupon/getUserGivenCoupons")) {                   // 获取优惠券
                        activity.handleCouponsResult(data);
                    } else if (method.equals("api/v2.order/createGoogleOrder")) {  // 创建 Google 订单
                        activity.handleUserInfoResult(data);
                    }
                    break;
                // Each query response is handled by handleOrderInfoResult, which decides whether to
                // schedule the next query.
                case MSG_QUERY_ORDER:
                    activity.queryOrder();
                    break;
                case 1016:
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        activity.payCancelled = false;
                        activity.showLoading();
                        activity.pollCount = 0;
                        sendEmptyMessageDelayed(MSG_QUERY_ORDER, 1000);
                    }
                    break;
            }
        }
    }
}
