/*
 * Puts one key into a JSONObject, logging a JSONException, such as for a NaN number, instead of
 * throwing it.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.e("JsonHelper", "put " + key + " failed: " + e.getMessage());
        }
    }
}
