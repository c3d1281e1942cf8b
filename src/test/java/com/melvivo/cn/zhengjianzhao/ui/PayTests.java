/*
 * Helpers the pay screen tests share: opening screens that can all be closed again, finding and
 * clicking the payment dialog, and faking WeChat's answer. open records each controller in a
 * static list, and closeAll pauses, stops and destroys them and then empties the list, so a test
 * must call closeAll when it ends. weChatAnswers wraps an error code in a PayResp, and
 * weChatDelivers packs any response into a Bundle and sends it through the SDK's MMessageActV2 to
 * the named entry activity; because Robolectric only records the started intent, it then builds
 * that entry activity from the intent by hand and idles so its result is handled.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melvivo.cn.zhengjianzhao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the pay screen tests share: the payment dialog and WeChat's answer to a PayReq. */
final class PayTests {

    /**
     * Shared by all tests in the run, it fills up with every screen open has started until
     * closeAll clears it.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private PayTests() {
    }

    /** Starts the screen from this intent; closeAll ends it, so it hears no later test's events. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Each screen goes through pause, stop and destroy in that order, the same order a
            // real teardown would take.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    static DialogFragment paymentDialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paymentDialog");
    }

    static void pay(FragmentActivity activity, int button) {
        // The click is followed by idling so that whatever the button posts has run before the
        // caller asserts.
        paymentDialog(activity).getDialog().findViewById(button).performClick();
        AccountTests.idle();
    }

    /** WeChat answering the PayReq: it starts the app's pay entry with the result, through the SDK's channel. */
    static void weChatAnswers(Activity activity, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        weChatDelivers(activity, resp, WXPayEntryActivity.class);
    }

    /** WeChat delivering an answer: it starts the app's entry screen with it, through the SDK's channel. */
    static void weChatDelivers(Activity activity, BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        // The response writes its own fields into the bundle, and the token entry is added
        // alongside them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        MMessageActV2.send(activity.getApplication(), args);
        // The entry activity built here is not added to opened, so closeAll never destroys it.
        Robolectric.buildActivity(entry, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        AccountTests.idle();
    }
}
