/*
 * Part of the stand-in backend for the app's tests and start command: small Gson helpers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Json {
    private Json() {}

    /** o[key] as a string; "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** o[key] as an int (a number or a numeric string); def when absent or null. */
    static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        return s.isEmpty() ? def : (int) Double.parseDouble(s);
    }

    /** o[key] as an array; a new empty one (stored in o) when absent. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject message(String message) {
        return obj("message", message);
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }
}
