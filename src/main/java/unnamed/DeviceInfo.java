/*
 * Resolves one device id per process and caches it: getInstance lazily builds the single
 * DeviceInfo, and getImei fills imei on its first call and returns that same string afterwards. It
 * tries the system Android id first, then a previously saved preference, then a new random value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id that requests send as "imei". It is the Android id; where the system gives none, a
 * random id is made once and kept in the app's preferences.
 */
public class DeviceInfo {

    public static volatile DeviceInfo instance;

    public String imei;

    public static DeviceInfo getInstance() {
        // Double-checked locking; the volatile field lets other threads see a fully built instance
        // without taking the lock.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public synchronized String getImei(Context context) {
        if (imei == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (CommonUtils.isBlank(androidId)) {
                SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
                androidId = prefs.getString("deviceId", null);
                if (androidId == null) {
                    androidId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("deviceId", androidId).apply();
                }
            }
            imei = androidId;
        }
        return imei;
    }
}
