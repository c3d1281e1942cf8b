/*
 * Receives payment results from WeChat and relays them over EventBus. Every path ends in finish,
 * so the screen never stays up: intents that handleIntent rejects, incoming requests and every
 * response all close it.
 */
package com.melvivo.cn.zhengjianzhao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppLog;
import unnamed.WeChatPayEvent;

/**
 * WeChat starts this screen with the result of a PayReq. The result code (0 paid, -1 failed,
 * -2 cancelled) is posted as a WeChatPayEvent for the screen that asked for the payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created without an app id; only handleIntent is used on it.
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.info(TAG, "onResp type: " + resp.getType() + ", errCode: " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only pay responses are posted, with errCode passed through unchanged; other response
            // types close the screen without an event.
            EventBus.getDefault().post(new WeChatPayEvent(resp.errCode));
        }
        finish();
    }
}
