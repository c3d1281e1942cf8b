/*
 * Downloads an upgrade package into app storage, shows its progress as an ongoing notification and
 * then opens the system package installer. onStartCommand reads the mode, app_name and upgrade_url
 * extras; mode 3 tears everything down, and any other mode starts startDownload. The download
 * callback never touches the UI directly: it posts MSG_PROGRESS, MSG_SUCCESS or MSG_FAILURE to
 * DownloadHandler, which runs on the looper of the thread that built the service. Success and
 * failure both clear the application's ready flag and end in stop(), which clears notifications,
 * resets progress and stops the service.
 */
package com.melvivo.cn.zhengjianzhao.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.DownloadCallback;
import unnamed.AppLog;
import unnamed.ToastUtils;

@SuppressLint("NewApi")
public class VersionService extends Service {

    public static final String TAG = VersionService.class.getSimpleName();

    /**
     * Message codes shared by the download callback, which sends them, and DownloadHandler, which
     * acts on them.
     */
    public static final int MSG_PROGRESS = 0;
    public static final int MSG_FAILURE = 1;
    public static final int MSG_SUCCESS = 2;

    public static final String notificationTitle = "白描更新文件下载";
    public static final String CHANNEL_ID = "1122";
    public static final String CHANNEL_NAME = "baimiaoUpgrade";

    /**
     * The handler holds the service only through a weak reference, so queued or delayed messages
     * do not keep a strong reference to it.
     */
    public DownloadHandler handler = new DownloadHandler(this);

    /**
     * Highest percentage drawn so far. stop() resets it to 0 so the next download draws its
     * progress from the start.
     */
    public int progress = 0;

    public int notificationId = 0;
    public NotificationManager channelNotificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public MainApplication application;

    /**
     * Taken from the app_name extra and used as the file name inside the download directory.
     */
    public volatile String appName;
    public String upgradeUrl;
    public File downloadFile;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (MainApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLog.d(TAG, "service-onStartCommand()");

        // A new id from the clock, truncated to int, is taken on every start command, so each run
        // posts its own notification rather than reusing the last one.
        notificationId = (int) System.currentTimeMillis();
        int mode;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The channel is created only the first time; the check above N_MR1 limits it to Android O
        // and later, where channels exist.
        if (channelNotificationManager == null) {
            channelNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                channelNotificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }
        // A sticky service restarted by the system receives a null intent, and in that case
        // nothing is started or stopped.
        if (intent != null) {
            mode = intent.getIntExtra("mode", -1);
            appName = intent.getStringExtra("app_name");
            upgradeUrl = intent.getStringExtra("upgrade_url");
            AppLog.d(TAG, "mode : " + mode);

            // Only mode 3 cancels; any other value, including -1 when the extra is missing, starts
            // a download.
            if (mode == 3) {
                //取消升级
                stop();
            } else {
                //升级下载
                startDownload();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class DownloadHandler extends Handler {
        public WeakReference<VersionService> serviceRef;

        public DownloadHandler(VersionService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            VersionService service = serviceRef.get();
            switch (msg.what) {
                case MSG_PROGRESS:
                    // The notification is redrawn only when the percentage rises, so a repeated or
                    // lower value, such as 40 arriving after 42, is ignored.
                    if (msg.arg1 > service.progress) {
                        service.displayNotification(msg.arg1);
                        service.progress = msg.arg1;
                    }
                    // Each progress message schedules an empty one 50 ms later. Its arg1 is 0, so
                    // it never redraws, but it keeps the loop alive until success, failure or stop
                    // removes it.
                    sendEmptyMessageDelayed(MSG_PROGRESS, 50);
                    break;
                case MSG_FAILURE:
                    service.application.setAppReady(false);
                    ToastUtils.showText("文件下载失败，请稍后再试...");
                    service.stop();
                    break;
                case MSG_SUCCESS:
                    service.application.setAppReady(false);
                    try {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(FileProvider.getUriForFile(service, "com.melvivo.cn.zhengjianzhao.fileProvider", service.downloadFile),
                                    "application/vnd.android.package-archive");
                        } else {
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.fromFile(service.downloadFile),
                                    "application/vnd.android.package-archive");
                        }
                        service.startActivity(installIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showText("安装失败，请确认是否允许第三方安装应用");
                    } finally {
                        // Runs whether or not an installer was found, so the service always stops
                        // after a finished download.
                        service.stop();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void startDownload() {
        // Clears messages left from an earlier run so that stale progress or results cannot act on
        // this one.
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_FAILURE);
        handler.removeMessages(MSG_SUCCESS);

        File baseDir;
        // Uses the app's external files directory when storage is mounted, otherwise the internal
        // cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            baseDir = new File(getExternalFilesDir("files").toString());
        } else {
            baseDir = getCacheDir();
        }
        downloadFile = new File(baseDir, appName);
        // Rejects names such as "../x" whose canonical path falls outside baseDir. The rejection
        // is reported through the handler like any other download failure.
        if (!isInsideDir(baseDir, downloadFile)) {
            AppLog.e(TAG, "doDownload invalid file name");
            handler.sendEmptyMessage(MSG_FAILURE);
            return;
        }

        MainApplication.getInstance()
                .getHttpClient()
                .download()
                .url(upgradeUrl)
                .filePath(downloadFile.getAbsolutePath())
                .tag(VersionService.this)
                .enqueue(new DownloadCallback() {
                    @Override
                    public void onStart(long length) {
                        AppLog.d(TAG, "doDownload onStart");
                    }

                    @Override
                    public void onSuccess(File response) {
                        AppLog.i(TAG, "onSuccess:" + response.getAbsolutePath());
                        handler.removeMessages(MSG_PROGRESS);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    }

                    @Override
                    public void onProgress(long current, long count) {
                        AppLog.i(TAG, "onLoading:" + count + "--" + current);
                        Message message = new Message();
                        message.what = MSG_PROGRESS;
                        // Whole percent, computed in long before the cast, for example 512 of 2048
                        // bytes gives 51200 / 2048 = 25.
                        message.arg1 = (int) (current * 100 / count);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String msg) {
                        AppLog.e(TAG, "doDownload onFailure:" + msg);
                        // Removes any pending progress tick so the 50 ms loop ends before the
                        // failure is handled.
                        handler.removeMessages(MSG_PROGRESS);
                        handler.sendEmptyMessage(MSG_FAILURE);
                    }
                });
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as /data/files2 from matching
            // /data/files, and it also rejects a path equal to the directory itself.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    private int getNotificationIcon() {
        // From Lollipop a transparent drawable is used as the small icon, and the full launcher
        // icon is used before that.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_trans : R.mipmap.ic_launcher;
    }

    private void displayNotification(int progress) {
        AppLog.d(TAG, "displayNotificationMessage : " + progress);
        Intent intent = new Intent(this, VersionService.class);
        //Intent.FLAG_ACTIVITY_SINGLE_TOP启动的栈中如果存在该实例的话，系统不会重新创建一个新的实例
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setChannelId(CHANNEL_ID);
        //关联PendingIntent
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        //设置large icon
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setContentTitle(notificationTitle);

        notificationBuilder.setSound(null);

        notificationBuilder.setVibrate(null);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);

        // A determinate bar with a fixed maximum of 100, matching the percentage computed in
        // onProgress.
        notificationBuilder.setProgress(100, progress, false);

        Notification notification = notificationBuilder.build();
        // The accent colour is set on the built Notification, and only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.color = getResources().getColor(R.color.colorPrimary_light);
        }

        if (channelNotificationManager != null) {
            channelNotificationManager.notify(notificationId, notification);
        }
    }

    private void stop() {
        AppLog.d(TAG, "stop() ");
        // The delayed progress loop must be removed here, or it would keep rescheduling itself
        // after the service is gone.
        handler.removeMessages(MSG_PROGRESS);
        notificationManager.cancel(0);
        // cancelAll removes every notification this app has posted, including the one posted under
        // notificationId.
        channelNotificationManager.cancelAll();
        progress = 0;
        stopSelf();
    }

}
