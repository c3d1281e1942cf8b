/*
 * Runs the WeChat round trips for login and sharing. A launch with the login extra sends the auth
 * request and closes at once. WeChat's reply arrives as a later launch or a new intent, and
 * handleIntent routes it to onResp. Any intent that WeChat's API does not recognise closes the
 * screen immediately.
 */
package com.melvivo.cn.zhengjianzhao.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.AppLog;

/**
 * WeChat entry. Started with login=true it asks WeChat for an auth code (SendAuth); WeChat answers by
 * starting this screen again, and the code goes to loginWithWeixinCode, which logs in or binds. The screen
 * closes once that reply has been handled (onUserInfoUpdated), or at once when there is nothing to do.
 * A successful share's answer earns the share reward (onShareAppSucceed) before it closes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxApi is the inherited field that the other methods use, so it must be set before
        // handleIntent or sendAuthRequest runs.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if (getIntent().getBooleanExtra("login", false)) {
            sendAuthRequest();
        } else if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls see the WeChat reply rather than
        // the launch intent.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    private void sendAuthRequest() {
        // Without WeChat installed the request cannot be delivered, so the user is told and the
        // screen closes.
        if (!wxApi.isWXAppInstalled()) {
            showToastRes(R.string.wechat_not_installed);
            finish();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!wxApi.sendReq(req)) {
            showToastRes(R.string.wechat_not_installed);
        }
        // Closes whether or not sendReq succeeded; nothing more happens in this instance after the
        // request is sent.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.info(TAG, "onResp type: " + resp.getType() + ", errCode: " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Does not finish here, because closing is left to onUserInfoUpdated; a failed or
            // cancelled auth takes the else branch and closes at once.
            loginWithWeixinCode(((SendAuth.Resp) resp).code);
        } else {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                onShareAppSucceed();
            }
            finish();
        }
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();
        finish();
    }
}
