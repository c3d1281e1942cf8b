/*
 * Holds the helpers shared by the account and payment screen tests. They start and stop the
 * ApiServer and point the app at it through system properties. They drive the Robolectric main
 * looper while waiting for asynchronous replies, and they create accounts by calling the server's
 * backend directly rather than through the UI. Tests call startServer in setup and stopServer in
 * teardown, so the properties are cleared again after every test.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * What the account screen tests share: the stand-in server (API and OSS endpoint pointed at it),
 * waiting for its replies, and accounts made on it directly.
 */
final class AccountTests {

    private AccountTests() {
    }

    /**
     * Port 0 picks a free port, and the OSS endpoint is set to the same server's port, so API and
     * storage requests both reach it.
     */
    static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.url());
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Clears both properties that startServer set, so they do not carry into the next test.
     */
    static void stopServer(ApiServer server) {
        server.stop();
        System.clearProperty("api.base.url");
        System.clearProperty("oss.endpoint");
    }

    /**
     * Runs every task queued on the main looper right now. Results that background threads post
     * later need another call.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user switches to another app and back: the screen pauses and resumes. */
    static void leaveAndReturn(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /**
     * Polls up to 400 times with a 25 ms sleep each, about 10 seconds, and idles the main looper
     * every round so that posted results are delivered. On timeout it returns without failing, so
     * the caller's following assertions are what report the problem.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Clicks the view and waits until the toast with this text shows or the screen closes. */
    static void clickAndAwait(View view, Activity activity, String toast) throws InterruptedException {
        // The reset comes first, so a toast left over from an earlier step cannot satisfy the
        // wait.
        ShadowToast.reset();
        view.performClick();
        // With a null toast, only the screen finishing can end the wait before it times out.
        await(() -> activity.isFinishing() || (toast != null && toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Builds the screen that the activity started last, from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails with an AssertionError naming the class that was actually started when it differs
        // from the expected one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An account registered on the server with a code it issued. */
    static UserInfo signUp(ApiServer server, String kind, String address, String password) {
        JsonObject send = new JsonObject();
        send.addProperty(kind, address);
        // A mobile account sends sms_type=sms_registration to the SMS endpoint. Any other kind is
        // treated as email and sends email_type=email_registration.
        send.addProperty(kind.equals("mobile") ? "sms_type" : "email_type", kind.equals("mobile") ? "sms_registration" : "email_registration");
        server.backend.handle(kind.equals("mobile") ? "api/sms/smsSend" : "api/v2.user/sendVerifyEmailCode", send);
        JsonObject register = new JsonObject();
        register.addProperty(kind, address);
        // The code is read back from the server's record of what it sent to this address, so no
        // real message is involved.
        register.addProperty("code", ApiServer.sentCode(address));
        register.addProperty("password", password);
        JsonObject reply = server.backend.handle(kind.equals("mobile") ? "api/v2.user/registerByMobile" : "api/v2.user/registerByEmail", register);
        // The registration reply carries the new user under "value".
        return new Gson().fromJson(reply.get("value"), UserInfo.class);
    }

    /** Such an account, saved as the app's logged-in user. */
    static UserInfo signedIn(ApiServer server, String kind, String address) {
        // Every signed-in account gets the password secret1, which the tests rely on when they log
        // in again directly.
        UserInfo user = signUp(server, kind, address, "secret1");
        app().saveUserInfo(user);
        return user;
    }

    /**
     * Casts the static context, which only works while MainApplication is the running application.
     */
    static MainApplication app() {
        return (MainApplication) MainApplication.getContext();
    }

    /** The server's answer to a password login, as the app would post it. */
    static JsonObject login(ApiServer server, String kind, String address, String password) {
        JsonObject req = new JsonObject();
        req.addProperty(kind, address);
        req.addProperty("password", password);
        return server.backend.handle(kind.equals("mobile") ? "api/v2.user/loginByMobile" : "api/v2.user/loginByEmail", req);
    }
}
