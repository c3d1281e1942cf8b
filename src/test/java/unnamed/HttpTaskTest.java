/*
 * Robolectric tests for HttpTask against a local API server whose address is put in the
 * api.base.url system property. post signs the fields with RequestSigner, starts the task with the
 * test's handler and polls the main looper until a message with what 65537 arrives. It then
 * expects exactly two messages: first one with what 1 carrying the method and the reply data, then
 * the one with 65537. The cases are a good reply, an error code with its message, and a server
 * that is gone, where the data is an empty string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    /**
     * Messages are handled only when the test idles the main looper. Each is copied with
     * Message.obtain because the looper recycles the original after handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            replies.add(copy);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    private void post(String method, String fields) throws InterruptedException {
        new HttpTask(handler, method, RequestSigner.sign(context, fields), 1).start();
        // Up to 400 rounds of 25 ms, about 10 seconds, each sleeping and then idling the main
        // looper so that posted messages get handled.
        for (int i = 0; i < 400 && (replies.isEmpty() || replies.get(replies.size() - 1).what != 65537); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, replies.size());
        assertEquals(1, replies.get(0).what);
        assertEquals(method, replies.get(0).getData().getString("method"));
        assertEquals(65537, replies.get(1).what);
    }

    private UserInfomation reply() {
        return new Gson().fromJson(replies.get(0).getData().getString("data"), UserInfomation.class);
    }

    @Test
    public void postReachesTheServerAndRepliesToTheHandler() throws Exception {
        // A launch with this device's imei must return code 0, a positive user id and 3 remaining
        // normal saves.
        post("api/v2.user/appLaunchWithUser", "\"imei\":\"" + DeviceInfo.getInstance().getImei(context) + "\"");

        UserInfomation info = reply();
        assertEquals(0, info.getCode());
        assertTrue(info.getValue().getId() > 0);
        assertEquals(3, info.getValue().getRecognize().getRemainNormal());
    }

    @Test
    public void serverErrorCodeComesBackWithItsMessage() throws Exception {
        // With a wrong password, the code is positive and the server's message text is passed
        // through unchanged.
        post("api/v2.user/loginByMobile", "\"mobile\":\"13800000000\",\"password\":\"wrong\"");

        UserInfomation info = reply();
        assertTrue(info.getCode() > 0);
        assertEquals("账号或密码错误", info.getMessage());
    }

    @Test
    public void unreachableServerStillFinishes() throws Exception {
        // The request goes to the stopped server's address, and the newly started server is the
        // one tearDown stops.
        String closed = server.url();
        server.stop();
        server = ApiServer.start(0);
        System.setProperty("api.base.url", closed);

        post("api/v2.user/logout", "\"userId\":\"1\"");

        // Even with nobody listening, both messages still arrive, and the data is an empty string.
        assertEquals("", replies.get(0).getData().getString("data"));
    }
}
