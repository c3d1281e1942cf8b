/*
 * Robolectric tests for BaseService. One checks that a connectivity broadcast makes the service
 * post a NetworkChangeEvent on the default EventBus and store the advertising reply fetched from a
 * local ApiServer. The other checks the static registry of activities. The test class subscribes
 * itself to collect events, and every registration, the service, the server and the property are
 * undone in finally.
 */
package com.melvivo.cn.zhengjianzhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.ui.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import unnamed.DialogUtils;
import unnamed.NetworkChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    /**
     * Filled by onEvent through EventBus; the test registers before sending the broadcast so the
     * first event is not missed.
     */
    public final List<NetworkChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        events.add(event);
    }

    @Test
    public void connectivityChangePostsEventAndFetchesAdvertising() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.url());
        EventBus.getDefault().register(this);
        // Only create() is called; the test relies on that being enough for the service to react
        // to the broadcast.
        ServiceController<BaseService> service = Robolectric.buildService(BaseService.class).create();
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits until the advertising reply has been stored under data_advertising.
            BaseActivityTest.await(() -> DialogUtils.getString(service.get(), "data_advertising") != null);

            assertEquals(NetworkInfo.State.CONNECTED, events.get(0).getState());
            // The stored value is the raw reply body, so it still contains the code field.
            assertTrue(DialogUtils.getString(service.get(), "data_advertising").contains("\"code\""));
        } finally {
            service.destroy();
            EventBus.getDefault().unregister(this);
            server.stop();
            System.clearProperty("api.base.url");
        }
    }

    @Test
    public void registeredScreensAreFoundAndFinishedTogether() {
        // The registry is static and shared across tests, so it is cleared first and the lookup
        // can find only this screen.
        BaseService.activities.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Building the activity is enough to register it under its simple class name.
        assertSame(login, BaseService.findActivity(LoginActivity.class.getSimpleName()));
        assertFalse(login.isFinishing());

        // login is both the argument and the only registered screen, and it must end up finishing.
        BaseService.finishAllActivities(login);

        assertTrue(login.isFinishing());
    }
}
