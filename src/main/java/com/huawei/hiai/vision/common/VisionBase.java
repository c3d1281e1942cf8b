/*
 * Abstract base for vision detectors: it connects to a remote vision service and manages one
 * engine's lifecycle. The static init tries the plugin manager first and, if that succeeds, sets
 * sPluginServiceFlag. On that path prepare, release and getAvailability go through the plugin
 * service, using either a binder engine (process mode 1) or a class loaded by reflection.
 * Otherwise the legacy HwVisionManager binds a service, and prepare loads or starts the engine for
 * getEngineType. Callers run init or initVisionService first, then prepare before using mEngine or
 * mReflect through getAsyncResult, then release. The static manager, flag, callback and Gson are
 * shared by every instance.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.BitmapUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.Reflect;
import com.huawei.hiai.vision.internal.HwVisionManager;
import com.huawei.hiai.vision.internal.HwVisionManagerPlugin;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply getEngineType and override getAPIID, getConfiguration and
 * getPluginRequest for the plugin path. Scale, ability and prepared state belong to each instance.
 */
public abstract class VisionBase {

    public final static String TAG = "VisionBase";

    public static final int MIN_WIDTH = 64;

    public static final int MIN_HEIGHT = 64;

    /**
     * Upper bound returned by getPicelLimit, which subclasses may override.
     */
    public static final int PICEL_LIMIT = 20000000;

    /**
     * Timeout in milliseconds that initVisionService waits for the connection signal.
     */
    public static final int MAX_DETECT_TIME = 5000;

    /**
     * Starting value of both scale factors, meaning the bitmap was not resized.
     */
    public static final float INIT_SCALE = 1.0f;

    /**
     * One instance shared by all detectors and returned by getGson; convertResult uses GsonUtil's
     * instance instead.
     */
    public static Gson mGson = new Gson();

    /**
     * Legacy manager; init sets it only when the plugin manager fails, and initVisionService
     * always sets it. It stays null on the pure plugin path.
     */
    public static HwVisionManager sHwVisionManager;

    /**
     * Binder engine set by prepareNewOutMode; getAsyncResult in mode 1 and releaseNew call through
     * it.
     */
    public IHiAIVisionEngine mEngine;

    /**
     * True only after an engine reported success, so a later prepare returns 0 at once; release
     * paths clear it.
     */
    public boolean mIsPrepared;

    /**
     * When true, this instance takes the legacy path even while sPluginServiceFlag is set.
     */
    public boolean mPrivatePluginServiceFlag = false;

    /**
     * Set by init when the plugin manager connects and cleared by destroy; it chooses the path
     * taken by prepare, release, getAvailability and getEngineInfo.
     */
    public static boolean sPluginServiceFlag = false;

    /**
     * Last callback passed to init, on either path; mCompatibleCallback forwards disconnects to
     * it.
     */
    public static ConnectionCallback mConnectionCallback;

    /**
     * Handle on the engine object created by reflection in prepareNewInMode; releaseNew and
     * getAsyncResult call methods on it by name.
     */
    public Reflect mReflect;

    /**
     * Legacy binder, filled by prepareService or checked by initVisionService; release needs it
     * non-null.
     */
    public IHwVisionService service = null;

    public EngineInfo mEngineInfo = null;

    /**
     * Bundle from the plugin engine's getAbility. It is read for engine_version,
     * fix_width/fix_height and max_width/max_height, and stays null until a plugin prepare gets
     * that far.
     */
    public Bundle mAbility;

    public Context mContext;

    /**
     * Target-to-source ratio from the last getTargetBitmap call, kept so callers can map
     * coordinates back to the input.
     */
    public float mScaleX = INIT_SCALE;

    public float mScaleY = INIT_SCALE;

    /**
     * initVisionService waits on mCondition under this lock, and mCompatibleCallback signals it.
     */
    public Lock mLock = new ReentrantLock();

    public Condition mCondition = mLock.newCondition();

    public VisionBase(Context context) {
        this.mContext = context;
    }

    /**
     * Throws AIRuntimeException(201) on a null context. If the plugin manager fails to init, it
     * falls back to the legacy manager and returns that manager's result; the plugin flag stays
     * false.
     */
    public static boolean init(Context context, ConnectionCallback callback) {
        if (context == null) {
            throw new AIRuntimeException(201);
        }
        boolean ret = HwVisionManagerPlugin.getInstance().init(context, callback);
        mConnectionCallback = callback;
        if (!ret) {
            sHwVisionManager = HwVisionManager.getInstance();
            return sHwVisionManager.init(context, callback);
        }
        sPluginServiceFlag = true;
        return true;
    }

    /**
     * Releases the manager that init connected: the plugin manager on the plugin path, and the
     * legacy manager once init or initVisionService has bound it.
     */
    public static void destroy() {
        if (sPluginServiceFlag) {
            HwVisionManagerPlugin.getInstance().destroy();
            sPluginServiceFlag = false;
        }
        if (sHwVisionManager != null) {
            sHwVisionManager.destroy();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Bitmap.Config getConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /**
     * Binds the legacy manager with mCompatibleCallback and blocks up to MAX_DETECT_TIME for
     * onServiceConnect. It returns true at once if service is already set.
     */
    public boolean initVisionService(Context context) {
        if (service != null) {
            return true;
        }
        sHwVisionManager = HwVisionManager.getInstance();
        if (sHwVisionManager.init(context, mCompatibleCallback)) {
            mLock.lock();
            try {
                // The wait's outcome is ignored; the check below decides the result, so a timeout
                // or interruption still returns true if the service is bound by then.
                mCondition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "connect service over wait");
            } finally {
                mLock.unlock();
            }
            if (sHwVisionManager.getHwVisionService() != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Links connection events to initVisionService. Signalling runs on a new thread, so
     * onServiceConnect returns without taking mLock itself.
     */
    public ConnectionCallback mCompatibleCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            HiAILog.d(TAG, "vision service connected");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    try {
                        mCondition.signalAll();
                    } finally {
                        mLock.unlock();
                    }
                }
            }).start();
        }

        @Override
        public void onServiceDisconnect() {
            HiAILog.d(TAG, "vision service disconnected");
            mConnectionCallback.onServiceDisconnect();
        }
    };

    public Gson getGson() {
        return mGson;
    }

    public abstract int getEngineType();

    /**
     * Default id 0. The plugin path passes this id to getSplitBinder, getSplitBinderName,
     * getRemoteClassLoader, getRemoteContext and isOpen.
     */
    public int getAPIID() {
        return 0;
    }

    public int getPicelLimit() {
        return PICEL_LIMIT;
    }

    /**
     * Null when the legacy manager was never bound, as on the plugin path.
     */
    public String getVersionInfo() {
        return sHwVisionManager != null ? sHwVisionManager.getVersionInfo() : null;
    }

    /**
     * Runs prepare first and fills mEngineInfo only when it returns 0. Otherwise it returns the
     * previous value, which starts as null.
     */
    public EngineInfo getEngineInfo() {
        if (prepare() == 0) {
            if (sPluginServiceFlag) {
                if (mAbility != null) {
                    // Bundle.getInt yields 0 when the key is absent.
                    int engineVersion = mAbility.getInt("engine_version");
                    mEngineInfo = new EngineInfo();
                    mEngineInfo.setVersion(engineVersion);
                } else {
                    HiAILog.e(TAG, "get engine info error, Ability is null");
                }
            } else {
                try {
                    mEngineInfo = service.getEngineInfo(getEngineType());
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "get engine info, RemoteException: " + e.getMessage());
                }
            }
        }
        return mEngineInfo;
    }

    /**
     * Return codes: 0 prepared, 521 service not bound, 601 and -2 passed through from loadEngine,
     * -1 for anything else. On a non-zero result mIsPrepared stays false, so the next call
     * retries. Example: API level 3 and loadEngine returning 601 gives 601.
     */
    public int prepare() {
        int ret = 0;
        if (mIsPrepared) {
            return ret;
        }
        // The plugin path applies unless this instance opted out through
        // mPrivatePluginServiceFlag.
        if (sPluginServiceFlag && !mPrivatePluginServiceFlag) {
            return prepareNew();
        }
        int engineType = getEngineType();
        HiAILog.d(TAG, "prepare() engine type:" + engineType + "thread" + android.os.Process.myTid());
        ret = prepareService();
        if (521 == ret) {
            return 521;
        }
        // servers from API level 2 on load the engine, older ones start it
        boolean loadModelFlag = false;
        // Needs sHwVisionManager, bound earlier by init or initVisionService; prepareService has
        // already used it.
        if (2 <= sHwVisionManager.getCurrentServerAPILevel()) {
            loadModelFlag = true;
        }
        boolean ifInitEnginSucc = false;
        try {
            if (loadModelFlag) {
                ret = service.loadEngine(engineType);
            } else {
                ifInitEnginSucc = service.startEngine(engineType);
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "Start engine error: " + e.getMessage());
            return -1;
        }

        // Any other loadEngine code, for instance 7, collapses to -1.
        if (loadModelFlag) {
            if (ret == 0) {
                mIsPrepared = true;
                return 0;
            } else if (ret == 601) {
                return 601;
            } else if (ret == -2) {
                return -2;
            }
            return -1;
        } else {
            mIsPrepared = ifInitEnginSucc;
            return ifInitEnginSucc ? 0 : -1;
        }
    }

    /**
     * Copies the manager's current binder into service, which release also uses, and returns 521
     * when none is bound.
     */
    public int prepareService() {
        service = sHwVisionManager.getHwVisionService();
        if (service == null) {
            HiAILog.e(TAG, "Bind service Failed.");
            return 521;
        }
        return 0;
    }

    /**
     * Asks the plugin service to install the plugins listed by getPluginRequest for this app's
     * package. The callback gets 521 right away when there is no plugin service; after a
     * RemoteException it is not called.
     */
    public void loadPlugin(ILoadPluginCallback callback) {
        try {
            IPluginService pluginService = HwVisionManagerPlugin.getInstance().getPluginService();
            if (pluginService == null) {
                if (callback != null) {
                    callback.onResult(521);
                }
                HiAILog.e(TAG, "loadPlugin, pluginService is null");
                return;
            }
            pluginService.startInstallPlugin(getPluginRequest(), mContext.getPackageName(), callback);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "startLoadPlugin error");
        }
    }

    public IPluginService getPluginService() {
        return HwVisionManagerPlugin.getInstance().getPluginService();
    }

    /**
     * Builds a context for the split whose name the plugin service gives for this id, using the
     * platform's createContextForSplit. Any failure yields null.
     */
    public Context getRemoteContext(int id) {
        Context remoteContext;
        try {
            remoteContext = HwVisionManagerPlugin.getInstance().getRemoteContext();
            if (remoteContext == null) {
                HiAILog.e(TAG, "remoteContext is null");
                return null;
            }
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "getRemoteContext, pluginService is null");
                return null;
            }
            remoteContext = remoteContext.createContextForSplit(pluginService.getPluginName(id));
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "get split context error" + e.toString());
            return null;
        } catch (RemoteException e) {
            HiAILog.e(TAG, "get split context error" + e.toString());
            return null;
        }
        return remoteContext;
    }

    public ClassLoader getRemoteClassLoader(int id) {
        return HwVisionManagerPlugin.getInstance().getRemoteClassLoader(id);
    }

    public IBinder getHealthService() {
        return HwVisionManagerPlugin.getInstance().getHealthService();
    }

    /**
     * Fixed sizes take precedence and scale each axis on its own, so a 448x112 bitmap with fix
     * 224x224 gets scales 0.5 and 2.0. Otherwise max limits shrink both axes by the same ratio.
     */
    public Bitmap getTargetBitmap(VisionImage inputImage) {
        // Without ability the bitmap is returned as is, and the scales keep their previous values.
        if (mAbility == null) {
            return inputImage.getBitmap();
        }

        // Reset so that a bitmap within the limits reports 1.0.
        mScaleX = 1.0f;
        mScaleY = 1.0f;
        Bitmap bitmap = inputImage.getBitmap();

        int fixHeight = mAbility.getInt("fix_height", 0);
        int fixWidth = mAbility.getInt("fix_width", 0);
        if (fixHeight > 0 && fixWidth > 0) {
            mScaleX = (float) fixWidth / bitmap.getWidth();
            mScaleY = (float) fixHeight / bitmap.getHeight();
            return BitmapUtil.resizeBitmap(bitmap, fixWidth, fixHeight);
        }

        int maxHeight = mAbility.getInt("max_height", 0);
        int maxWidth = mAbility.getInt("max_width", 0);
        // A limit that is absent or 0 leaves its side unbounded, so only the other one scales.
        maxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        maxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
        if ((maxHeight > 0 || maxWidth > 0) &&
                (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth)) {
            mScaleX = (float) maxWidth / bitmap.getWidth();
            mScaleY = (float) maxHeight / bitmap.getHeight();
            // Keeping the smaller ratio meets both limits and keeps the aspect. Example: 4000x3000
            // with max_width 2000 and no height limit gives ratios 0.5 and about 715827; 0.5 wins,
            // so the target is 2000x1500.
            if (mScaleX > mScaleY) {
                mScaleX = mScaleY;
            } else {
                mScaleY = mScaleX;
            }
            int targetWidth = (int) (bitmap.getWidth() * mScaleX);
            // Truncation can reach 0 on an extreme aspect, such as 10000x1 capped at width 100,
            // where height 0.01 becomes 0; both sides are clamped to 1.
            targetWidth = targetWidth > 0 ?  targetWidth : 1;
            int targetHeight = (int) (bitmap.getHeight() * mScaleY);
            targetHeight = targetHeight > 0 ? targetHeight : 1;
            return BitmapUtil.resizeBitmap(bitmap, targetWidth, targetHeight);
        }
        return bitmap;
    }

    /**
     * Codes: 521 no plugin service, 601 no split binder, 500 no interface, -1 on a remote error,
     * otherwise the engine's prepare result.
     */
    private int prepareNewOutMode() {
        HiAILog.d(TAG, "out mode prepare");
        try {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "prepareNewOutMode, pluginService is null");
                return 521;
            }
            IBinder iBinder = pluginService.getSplitBinder(getAPIID());
            if (iBinder == null) {
                HiAILog.e(TAG, "get engine iBinder is null");
                return 601;
            }
            mEngine = IHiAIVisionEngine.Stub.asInterface(iBinder);
            if (mEngine == null) {
                HiAILog.e(TAG, "get engine asInterface is null");
                return 500;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built init and prepare error" + e.getMessage());
            return -1;
        }

        int initRet = -1;
        try {
            // getAbility runs only if prepare did not throw. A failure in getAbility after prepare
            // keeps prepare's code but leaves mAbility unset.
            initRet = mEngine.prepare();
            mAbility = mEngine.getAbility();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built prepare error" + e.getMessage());
        }
        return initRet;
    }

    /**
     * Loads the class the plugin service names with the remote class loader, creates it, then
     * calls init(IBinder, Context), prepare and getAbility by name. Codes: 521, 601, 201 for a
     * missing context or health binder, a non-zero init code, otherwise prepare's result, or -1
     * when prepare cannot be invoked.
     */
    private int prepareNewInMode() {
        HiAILog.d(TAG, "in mode prepare");

        try {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "pluginService is null");
                return 521;
            }
            String name = pluginService.getSplitBinderName(getAPIID());
            HiAILog.d(TAG, "getRemoteClassLoader");
            ClassLoader classLoader = getRemoteClassLoader(getAPIID());
            if (classLoader == null) {
                HiAILog.e(TAG, "get engine model is null");
                return 601;
            }
            HiAILog.d(TAG, "getRemoteInstance");
            mReflect = Reflect.Builder.on(name, classLoader).create();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "mix-built create error" + e.getMessage());
            return -1;
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built create error" + e.getMessage());
            return -1;
        }

        HiAILog.d(TAG, "do in mode init");
        try {
            Context context = getRemoteContext(getAPIID());
            IBinder iBinder = getHealthService();
            if (context == null || iBinder == null) {
                HiAILog.e(TAG, "remote context or health service is null");
                return 201;
            }
            // The cast requires the remote init to return an int; a non-zero value ends
            // preparation with that code.
            int initRet = (Integer) mReflect.call("init", IBinder.class, Context.class).invoke(iBinder, context);
            if (initRet != 0) {
                return initRet;
            }
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built init error" + e.getMessage());
        }

        // A reflective failure in init was only logged above, so preparation still reaches
        // prepare.
        int initRet = -1;
        try {
            initRet = (int) mReflect.call("prepare").invoke();
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "mix-built prepare error" + e.getMessage());
        }

        try {
            mAbility = (Bundle) mReflect.call("getAbility").invoke();
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "Failed to get ability in MODE_IN mode, error: " + e.getMessage());
        }
        return initRet;
    }

    /**
     * With the default getConfiguration returning null, the plugin path always fails with -1
     * unless a subclass overrides it.
     */
    private int prepareNew() {
        VisionConfiguration configuration = getConfiguration();
        if (configuration == null) {
            HiAILog.e(TAG, "get visionConfiguration is null");
            return -1;
        }

        // process mode 1 uses the engine binder, any other mode loads the engine by reflection
        int initRet;
        if (configuration.getProcessMode() == 1) {
            initRet = prepareNewOutMode();
        } else {
            initRet = prepareNewInMode();
        }
        // Only success marks the detector prepared, so failures are retried on the next prepare.
        if (initRet == 0) {
            mIsPrepared = true;
        }
        return initRet;
    }

    /**
     * Default null; subclasses list the plugins that loadPlugin and getAvailability pass to the
     * plugin service.
     */
    public List<PluginRequest> getPluginRequest() {
        return null;
    }

    public VisionConfiguration getConfiguration() {
        return null;
    }

    /**
     * Plugin path: when the plugin is not open on API 23 or later, the start-component permission
     * is required or -2 is returned; then the installed-check code, or -1 after a remote error.
     * The legacy path runs prepare, so a check may load the engine.
     */
    public int getAvailability() {
        if (sPluginServiceFlag) {
            IPluginService pluginService = getPluginService();
            if (pluginService == null) {
                HiAILog.e(TAG, "getAvailability, pluginService is null");
                return 521;
            }
            boolean isOpen;
            try {
                isOpen = pluginService.isOpen(getAPIID());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "getAvailability, RemoteException: " + e.getMessage());
                return -1;
            }

            if (!isOpen && Build.VERSION.SDK_INT >= 23) {
                int startComponent = mContext.checkSelfPermission("com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT");
                if (startComponent != PackageManager.PERMISSION_GRANTED) {
                    return -2;
                }
            }

            int errorCode = -1;
            try {
                errorCode = pluginService.checkPluginInstalled(getPluginRequest());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "check pluginInstalled RemoteException: " + e.getMessage());
            }
            return errorCode;
        } else {
            return prepare();
        }
    }

    /**
     * Wraps a code under resultCode, the key getResultCode reads back.
     */
    public JSONObject assemblerResultCode(int errorCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", errorCode);
        } catch (JSONException e) {
            HiAILog.e(TAG, "setResultErrorCode " + e.getMessage());
        }
        return result;
    }

    /**
     * 201 when there is neither a file path nor a bitmap, 211 when the frame asks for resizing,
     * otherwise 210. Callers treat 210, not 0, as valid.
     */
    public int checkFrame(Frame inputFrame) {
        if (inputFrame == null || (TextUtils.isEmpty(inputFrame.getFilePath()) && inputFrame.getBitmap() == null)) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        if (inputFrame.isNeedResize()) {
            return 211;
        }
        return 210;
    }

    // like checkFrame, but also rejects bitmaps smaller than MIN_WIDTH x MIN_HEIGHT
    public int checkFrameLP(Frame inputFrame) {
        if (inputFrame == null || (TextUtils.isEmpty(inputFrame.getFilePath()) && inputFrame.getBitmap() == null)) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return 201;
        }
        if (inputFrame.isNeedResize()) {
            return 211;
        }
        // Only bitmaps are measured; frames given by file path skip this check. A 63x100 bitmap
        // returns 200.
        if (inputFrame.getBitmap() != null
                && (inputFrame.getBitmap().getHeight() < MIN_HEIGHT || inputFrame.getBitmap().getWidth() < MIN_WIDTH)) {
            HiAILog.e(TAG, "check input: input image width or height < 64");
            return 200;
        }
        return 210;
    }

    /**
     * Serializes through GsonUtil's Gson and reparses into a JSONObject; returns null when the
     * text is not valid JSON.
     */
    public JSONObject convertResult(Object result) {
        JSONObject resultRet;
        try {
            resultRet = new JSONObject(GsonUtil.getGson().toJson(result));
        } catch (JSONException e) {
            HiAILog.e(TAG, "error convert result to json " + e.getMessage());
            return null;
        }
        return resultRet;
    }

    /**
     * -1 covers a null object, a missing key and a value that is not an int.
     */
    public int getResultCode(JSONObject result) {
        if (result == null) {
            HiAILog.e(TAG, "getResultCode object is null ");
            return -1;
        }
        if (!result.has("resultCode")) {
            HiAILog.e(TAG, "getResultCode no result code ");
            return -1;
        }
        try {
            return result.getInt("resultCode");
        } catch (JSONException e) {
            HiAILog.e(TAG, "getResultCode json error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 201 when there is no video or it has no path, otherwise the valid code 210.
     */
    public int checkVideo(Video inputVideo) {
        if (inputVideo == null || inputVideo.getPath() == null) {
            HiAILog.e(TAG, "video file null");
            return 201;
        }
        return 210;
    }

    /**
     * Wraps the code in an ErrorResult for the callback. A null callback or a remote failure is
     * only logged.
     */
    public void onDetectedError(int errorCode, IVisionCallback callback) {
        if (callback == null) {
            HiAILog.e(TAG, "onDetectedError cb is null");
            return;
        }
        ErrorResult errorResult = new ErrorResult(errorCode);
        try {
            callback.onDetectedError(errorResult);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "RemoteException " + e.getMessage());
        }
    }

    /**
     * Legacy path: 521 when service is null or the remote call fails, and then mIsPrepared is left
     * unchanged. Otherwise the flag clears even when stopEngine reports false, and -1 is returned.
     */
    public int release() {
        if (sPluginServiceFlag && !mPrivatePluginServiceFlag) {
            return releaseNew();
        }
        int engineType = getEngineType();
        HiAILog.d(TAG, "release() engine type:" + engineType + "thread" + android.os.Process.myTid());
        boolean isReleased;
        try {
            if (service == null) {
                HiAILog.e(TAG, "Service disconnected : this.service is null ");
                return 521;
            }
            isReleased = service.stopEngine(engineType);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "Stop engine error " + e.getMessage());
            return 521;
        }
        mIsPrepared = false;
        if (isReleased) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 when there is no configuration or no handle for the chosen mode. After a call
     * attempt, mIsPrepared clears even if the release threw.
     */
    private int releaseNew() {
        int ret = -1;
        VisionConfiguration configuration = getConfiguration();
        if (configuration == null) {
            HiAILog.e(TAG, "get visionConfiguration is null");
            return ret;
        }

        if (configuration.getProcessMode() == 0) {
            if (mReflect == null) {
                return ret;
            }
            try {
                ret = (int) mReflect.call("release").invoke();
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built release error" + e.getMessage());
            }
        } else {
            if (mEngine == null) {
                return ret;
            }
            try {
                ret = mEngine.release();
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built release error" + e.getMessage());
            }
        }
        mIsPrepared = false;
        return ret;
    }

    /**
     * Recycles source only for frames that need resizing, so callers pass a bitmap they will not
     * use again.
     */
    public void recyclerBitmap(Frame frame, Bitmap source) {
        if (frame.isNeedResize() && source != null && !source.isRecycled()) {
            source.recycle();
        }
    }

    /**
     * Divides by the frame's scale to restore the input size: a 500x400 result at scale 0.5
     * becomes 1000x800. The code comes from the result text.
     */
    public ImageResult buildImageResult(AnnotateResult result, Frame frame) {
        if (result == null) {
            return new ImageResult(null, -1);
        }

        Bitmap resizeBitmap = result.getBitmap();
        if (frame.isNeedResize() && result.getBitmap() != null) {
            resizeBitmap = BitmapUtils.resizeBitmap(result.getBitmap(),
                    (int) (result.getBitmap().getWidth() / frame.getScale()),
                    (int) (result.getBitmap().getHeight() / frame.getScale()),
                    getConfig());
        }
        return new ImageResult(resizeBitmap, getErrorCodeFromAnnotateResult(result));
    }

    public ImageResult buildImageResult(AnnotateResult result) {
        if (result == null) {
            return new ImageResult(null, -1);
        }

        return new ImageResult(result.getBitmap(), getErrorCodeFromAnnotateResult(result));
    }

    /**
     * A null result text gives -1. Empty text counts as success only when a bitmap came back.
     * Otherwise resultCode is read from the JSON, with -1 when parsing fails.
     */
    private int getErrorCodeFromAnnotateResult(AnnotateResult result) {
        if (result.getResult() == null) {
            HiAILog.e(TAG, "getErrorCodeFromAnnotateResult result is null ");
            return -1;
        }
        if (result.getResult().length() == 0) {
            HiAILog.w(TAG, "old engine version,please check your rom version ");
            return result.getBitmap() != null ? 0 : -1;
        }

        int resultCode = -1;
        try {
            JSONObject jsonObject = new JSONObject(result.getResult());
            resultCode = getResultCode(jsonObject);
        } catch (JSONException e) {
            HiAILog.e(TAG, "setSuperResolutionResult convert json error: " + e.getMessage());
        }
        return resultCode;
    }

    /**
     * Mode 1 runs on mEngine and any other mode on mReflect, so prepare must have set the matching
     * handle first. Failures are only logged, and the callback is not told.
     */
    public void getAsyncResult(Bundle result, int mode, IHiAIVisionCallback iHiAIVisionCallback) {
        if (mode == 1) {
            HiAILog.e(TAG, "out mode detect");
            try {
                mEngine.run(result, iHiAIVisionCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG,"out-built run error");
            }
        } else {
            HiAILog.d(TAG, "in mode detect");
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(result, iHiAIVisionCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG,"mix-built run error");
            }
        }
    }
}
