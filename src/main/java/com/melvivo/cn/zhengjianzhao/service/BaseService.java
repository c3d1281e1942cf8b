/*
 * Runs as a started and bound service that watches connectivity and refreshes cached advertising
 * data when a network comes up. The receiver registered in onCreate posts a NetworkChangeEvent on
 * each connected broadcast and calls requestAdvertising, which starts an HttpTask carrying
 * messageHandler. Results come back as message 1 tagged with a method name, and handleMessage
 * dispatches them to the matching process method. processAdvertisingData parses the JSON with Gson
 * and stores the raw string through DialogUtils.putString. A static activity list, independent of
 * the service's lifecycle, offers lookup, replace and finish-all helpers.
 */
package com.melvivo.cn.zhengjianzhao.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.domain.AdvertisingInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppLog;
import unnamed.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpTask;
import unnamed.NetworkChangeEvent;
import unnamed.RequestSigner;

public class BaseService extends Service {
    /**
     * Returned by onBind, so clients binding from the same process can cast the IBinder and call
     * getService() to reach this instance directly.
     */
    public class ServiceBinder extends Binder {
        public BaseService getService() {
            return BaseService.this;
        }
    }

    public static String TAG = BaseService.class.getSimpleName();

    /**
     * Shared with the receiver, which overwrites it on every connectivity broadcast; it holds the
     * last active network seen, or null.
     */
    public NetworkInfo networkInfo;

    public MainApplication application;

    /**
     * Holds only the most recently started HttpTask; startRequest overwrites it without touching
     * an earlier task.
     */
    public HttpTask pendingRequest;

    public ServiceBinder binder = new ServiceBinder();
    public ConnectivityManager connectivityManager;
    /**
     * Runs on the main thread, as receivers registered without a Handler do, so it cannot overlap
     * onCreate and sees application already set.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // 获取网络连接
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // 判断网络是否可用
                if (networkInfo != null && networkInfo.isConnected()) {

                    // Reached only when a network is fully connected; a null network, or one still
                    // connecting, goes to the log-only branch.
                    String name = networkInfo.getTypeName();
                    AppLog.debug(TAG, "当前网络名称：" + name);
                    EventBus.getDefault().post(new NetworkChangeEvent(NetworkInfo.State.CONNECTED));
                    // 连接网络后需执行请求的任务
                    refreshAdvertising(); // 刷新广告

                } else {
                    AppLog.debug(TAG, "无网络连接");
                }

            }

        }

    };

    /**
     * 主线程Handler
     */
    public final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * 线程池
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static, so the list is shared by all callers and outlives any one service instance; it keeps
     * strong references to activities until they are removed or finishAllActivities clears it.
     */
    public static ArrayList<Activity> activities = new ArrayList<Activity>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        // Registration here and unregistration in onDestroy must stay paired; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        // The cast assumes the app's application class is MainApplication; any other class throws
        // ClassCastException here, and requestAdvertising relies on this field being set.
        application = (MainApplication) this.getApplication();

        AppLog.info(TAG, "service-onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, "service-onStartCommand()");

        // START_STICKY: the system restarts the service after killing it and may pass a null
        // intent.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.connectivityReceiver);
        this.stopSelf();
    }

    /**
     * The executor is single-threaded, so submitted tasks run one at a time in submission order.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 根据名字判断栈中是否存在指定的Activity
     *
     * @param activityName activity名
     * @return result
     */
    public static Activity findActivity(String activityName) {

        // Matches on the full class name, so activityName is a simple name under the ui package.
        // For example, "SomeActivity" matches com.melvivo.cn.zhengjianzhao.ui.SomeActivity. Returns
        // the first match, or null if none.
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals("com.melvivo.cn.zhengjianzhao.ui." + activityName)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 作用：如果栈中已存在相同的Activity，则移除并把新Activity置于栈顶
     *
     * @param activity
     * @param activityName
     */
    public static void addOrReplaceActivity(Activity activity, String activityName) {
        // The lookup and the loop match the same full class name, so the loop removes the entry
        // findActivity found. Example: list [A, B, C] with B matching becomes [A, C, newB], so the
        // replacement goes to the end, not to B's old slot; the removed activity is not finished,
        // only dropped.
        if (findActivity(activityName) != null) {
            //获得页面在集合中的所在位置
            for(int i = 0;i<activities.size();i++)
            {
                if(activities.get(i).getClass().getName().equals("com.melvivo.cn.zhengjianzhao.ui." + activityName)){
                    activities.remove(i);
                    activities.add(activity);
                    return;
                }
            }

        } else {
            activities.add(activity);
        }
    }

    /**
     * 向Activity集合添加Activity
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        // No duplicate check, so an activity added twice appears twice and finishAllActivities
        // calls finish on it twice.
        activities.add(activity);
    }

    /**
     * 退出App所有Activity
     *
     * @param context
     */
    public static void finishAllActivities(Context context) {
        // Each entry is finished, then the list is emptied. The context parameter is not used.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    // Internal classes.

    public static class MessageHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a destroyed service alive; once the service is
         * collected, handleMessage drops messages.
         */
        public final WeakReference<BaseService> serviceRef;

        /**
         * The no-argument Handler constructor binds to the Looper of the creating thread; the
         * handler is built while the service is constructed, which Android does on the main
         * thread.
         */
        public MessageHandler(BaseService service) {
            this.serviceRef = new WeakReference<BaseService>(service);
        }

        @Override
        public void handleMessage(Message message) {
            BaseService service = serviceRef.get();
            if (service != null) {
                switch (message.what) {
                    // 处理来自 HttpTask 的结果
                    case 1:
                        // A missing method defaults to empty text, matches neither branch and is
                        // ignored; data has no default and may be null.
                        String method = message.getData().getString("method", "");
                        String result = message.getData().getString("data");

                        // 广告请求
                        if (method.equals("api/advertising/get")) {
                            handleAdvertisingData(service, result);
                        } else if( method.equals("api/message_push/bindToken")){
                            handleBindTokenData(service, result);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private static void handleBindTokenData(BaseService service, String result){
        service.processBindToken(result);
    }

    private static void handleAdvertisingData(BaseService service, String result) {
        service.processAdvertisingData(result);
    }


    private void processAdvertisingData(String result) {
        AppLog.debug(TAG, "processingDataAdvertising : " + result);

        Gson gson = new Gson();
        AdvertisingInfo info = gson.fromJson(result, new TypeToken<AdvertisingInfo>() {
        }.getType());
        // Only a code of zero or below is cached; code 1, for example, returns early and leaves
        // the previously stored string in place. Malformed JSON makes fromJson throw
        // JsonSyntaxException before this check.
        if (info.getCode() > 0) {
            return;
        }

        // The raw JSON text is stored, not the parsed object, so readers of data_advertising must
        // parse it again.
        DialogUtils.putString(this, "data_advertising", result);
    }

    private void refreshAdvertising() {
        this.requestAdvertising();
    }

    private void requestAdvertising() {
        // Builds a bare JSON member without braces; for a user id of 42 it is "userId":"42", which
        // RequestSigner.sign receives before sending.
        String param = "\"userId\":\"" + application.getCurrentUserId() + "\"";

        this.startRequest(this.messageHandler, "api/advertising/get", RequestSigner.sign(this, param));
    }

    /**
     * Results tagged with this method match neither branch in handleMessage, so they are dropped.
     */
    private void requestWifiTransfer(){
        String param = "\"userId\":\"" + application.getCurrentUserId() + "\"";
        this.startRequest(this.messageHandler, "api/wifi_transfer/get", RequestSigner.sign(this, param));
    }

    /**
     * Every request is started with the value 1, which is the only case MessageHandler handles;
     * keep the two in step.
     */
    private void startRequest(Handler messageHandler, String method, String data) {
        // Http  异步
        this.pendingRequest = new HttpTask(messageHandler, method, data, 1);
        this.pendingRequest.start();
    }


    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // Looser than the receiver's check: isConnectedOrConnecting also returns true while a
        // network is still being set up.
        if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only logs the bind-token response; nothing is parsed or stored.
     */
    private void processBindToken(String result) {
        AppLog.debug(TAG, "processingDataBindToken : " + result);

    }

}
