/*
 * Parses the wrapped fields with Gson and adds the timestamp. When NingSignature supplies an app
 * key, it flattens every member into a string map, and the result of CommonUtils.buildSignature
 * goes into the body as "sign".
 */
package unnamed;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import cc.prirelia.ningsignature.NingSignature;

/**
 * Turns a request's fields into its body. The fields come as JSON members without braces, e.g.
 * {@code "userId":"42","imei":"abc"} or "". The body is the JSON object of those members plus
 * "timestamp" (seconds) and "sign", the signature over all members with the app key. Without an
 * app key no "sign" is added.
 */
public class RequestSigner {

    public static String sign(Context context, String fields) {
        // Malformed fields make Gson throw here, and an empty string gives an empty object.
        JsonObject body = JsonParser.parseString("{" + fields + "}").getAsJsonObject();
        // The timestamp is added before signing, so the signature covers it; 12345678 ms becomes
        // "12345".
        body.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        String appKey = NingSignature.getAppKey();
        if (!CommonUtils.isEmpty(appKey)) {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives use their raw text, so the number 42 becomes "42" and strings lose
                // their quotes, while objects and arrays use their JSON text.
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            body.addProperty("sign", CommonUtils.buildSignature(params, appKey));
        }
        return body.toString();
    }
}
