/*
 * An in-memory map held in a static field, read and written from any thread. Null keys and values
 * are dropped because ConcurrentHashMap rejects them, so a put with a null value leaves the old
 * value in place.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key/value cache shared by the whole process; MyContentProvider exposes it to other processes.
 * dbName names the value type the reader expects ("string", "int", "long", "float", "boolean")
 * and picks the value returned for a missing key.
 */
public class CacheHelper {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static boolean contains(String key) {
        return key != null && CACHE.containsKey(key);
    }

    public static void remove(String key) {
        if (key != null) {
            CACHE.remove(key);
        }
    }

    public static void clear() {
        CACHE.clear();
    }

    public static Object get(String key, String dbName) {
        Object value = key == null ? null : CACHE.get(key);
        // A stored value is returned whatever dbName is; the defaults apply only to missing keys,
        // and "string" or any other name gives null.
        if (value != null) {
            return value;
        }
        if ("boolean".equals(dbName)) {
            return false;
        }
        if ("int".equals(dbName) || "long".equals(dbName)) {
            return 0;
        }
        if ("float".equals(dbName)) {
            return 0f;
        }
        return null;
    }

    public static void put(String key, Object value) {
        if (key != null && value != null) {
            CACHE.put(key, value);
        }
    }
}
