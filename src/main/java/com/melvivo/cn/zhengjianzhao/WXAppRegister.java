/*
 * Registers the app with the WeChat SDK each time any broadcast reaches this receiver, creating a
 * fresh IWXAPI from the receiving context and ignoring the intent's contents.
 */
package com.melvivo.cn.zhengjianzhao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *  收到广播时将应用注册到微信
 */
public class WXAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信

        IWXAPI wxApi =  WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp( "YOUR_WECHAT_APP_ID" );
    }
}
