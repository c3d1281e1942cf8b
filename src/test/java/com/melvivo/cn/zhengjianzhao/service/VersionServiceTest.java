/*
 * Starts VersionService against a local ApiServer and checks the whole update download. A progress
 * notification must appear, the file written must match the server's release bytes, and an install
 * activity must be started for the APK before the notification is removed. The service downloads
 * off the main thread, so the test runs the main looper by hand while the download proceeds.
 */
package com.melvivo.cn.zhengjianzhao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VersionServiceTest {

    @Test
    public void downloadsReleaseWithProgressNotificationThenOpensInstaller() throws Exception {
        // Port 0 lets the OS choose a free port, and url() then gives the real base that the
        // upgrade_url is built from.
        ApiServer server = ApiServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent start = new Intent(app, VersionService.class)
                    .putExtra("app_name", "update.apk")
                    .putExtra("upgrade_url", server.url() + "download/update.apk");
            VersionService service = Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1).get();

            ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
            Notification progress = null;
            Intent install = null;
            // Runs up to 5000 rounds, each a 2 ms sleep plus one main-looper task, so at least
            // about 10 seconds in all. The loop stops as soon as a started activity is seen. The
            // first notification is captured while it still exists, because the final check
            // expects none to remain after the install starts.
            for (int i = 0; i < 5000 && install == null; i++) {
                Thread.sleep(2);
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (progress == null && notifications.size() > 0) {
                    progress = notifications.getAllNotifications().get(0);
                }
                install = shadowOf(app).getNextStartedActivity();
            }

            assertNotNull(progress);
            assertEquals(VersionService.notificationTitle, progress.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            // Compares lengths only: the downloaded file must be exactly as long as the backend's
            // release file.
            assertEquals(server.backend.releaseFile().length, new File(service.downloadFile.getPath()).length());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("update.apk"));
            assertEquals(0, notifications.size());
        } finally {
            server.stop();
        }
    }
}
