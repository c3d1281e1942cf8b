/*
 * Reads values from the native library SignatureLib through static methods, each of which goes
 * through the getInstance singleton. The library loads in the static initializer, so it is in
 * place before any native call. The values returned are the app signature and app key, key pairs
 * for OCR and translation services, and a boolean signature check. The static context is only
 * stored and returned here.
 */
package cc.prirelia.ningsignature;

import android.annotation.SuppressLint;
import android.content.Context;

import unnamed.SignatureVerifier;

public class NingSignature implements SignatureVerifier {
    /**
     * Set by the caller; in this class only setAppContext and getAppContext touch it.
     */
    public static Context appContext;
    @SuppressLint("StaticFieldLeak")
    public static volatile NingSignature instance;

    static {
        // Runs once when the class is first initialized. If the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and class initialization fails.
        System.loadLibrary("SignatureLib");
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBaiduOcrAk() {
        return getInstance().loadBaiduOCRAK();
    }

    public static String getBaiduOcrSk() {
        return getInstance().loadBaiduOCRSK();
    }

    public static String getBaiduTransAk() {
        return getInstance().loadBaiduTransAK();
    }

    public static String getBaiduTransSk() {
        return getInstance().loadBaiduTransSK();
    }

    public static String getAppKey() { return getInstance().loadAppKey(); }

    public static String getAppSignature() {
        return getInstance().loadAppSignature();
    }

    public static boolean verifyAppSignature() {
        return getInstance().checkAppSignature();
    }

    /**
     * The lock is taken only while instance is null. The field is volatile so that other threads
     * never see a partly built object.
     */
    public static NingSignature getInstance() {
        // 双重检查锁定的单例
        if (instance == null) {
            synchronized (NingSignature.class) {
                if (instance == null) {
                    instance = new NingSignature();
                }
            }
        }
        return instance;
    }

    /**
     * Implemented in SignatureLib. A call with no matching native symbol throws
     * UnsatisfiedLinkError.
     */
    @Override
    public native boolean checkAppSignature();

    @Override
    public native String loadAppSignature();

    @Override
    public native String loadAppKey();

    @Override
    public native String loadBaiduOCRAK();

    @Override
    public native String loadBaiduOCRSK();

    @Override
    public native String loadBaiduTransAK();

    @Override
    public native String loadBaiduTransSK();
}
