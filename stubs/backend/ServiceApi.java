/*
 * Part of the stand-in backend for the app's tests and start command: the hiCare, hiSecure and OTM
 * operations, each computed from one account record (see seed.json) after Backend has checked the token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static final String[] FLAGS = {"video", "social", "eshop", "game", "safe"};
    private static final String[] BLOCKS = {"harm", "video", "social", "eshop", "game"};
    private static final String[] THREATS = {"MC001", "MC002", "MC003", "MC004", "MC005", "MC006", "MC009", "MC010"};

    private ServiceApi() {}

    /** kind: Hicare | Hisecure | Otm; returns null for an unknown operation. */
    static JsonObject call(String kind, String op, JsonObject acc, JsonObject set, String remote) {
        switch (kind + op) {
            case "HicareQueryBlockCategory": return Json.data(acc.getAsJsonObject("flags").deepCopy());
            case "HicareSetBlockCategory": return setBlockCategory(acc, set);
            case "HicareQueryTimeLeft": return queryTimeLeft(acc);
            case "HicareSetTempAllow": return setTempAllow(acc, set);
            case "HicareSetRestoreAllow": acc.remove("parent"); return success();
            case "HicareAccountEditRecord": return accountEditRecord(acc, set);
            case "HicareBlockList": return blockList(acc, set);
            case "HicareBlockListDetail": return blockListDetail(acc, set);
            case "HisecureReportTotal": return reportTotal(acc, set);
            case "HisecureReportDetail": return reportDetail(acc, set);
            case "OtmTimeQuery": return timeQuery(acc);
            case "OtmSetting": return otmSetting(acc, set, remote);
            case "OtmEditRecord": return editRecord(acc, set);
            case "OtmEditRecordDetail": return editRecordDetail(acc, set);
            default: return null;
        }
    }

    // ---- hiCare ----

    private static JsonObject setBlockCategory(JsonObject acc, JsonObject set) {
        JsonObject flags = acc.getAsJsonObject("flags");
        for (String f : FLAGS) {
            if (set.has(f) && set.get(f).isJsonPrimitive() && set.getAsJsonPrimitive(f).isBoolean()) flags.add(f, set.get(f));
        }
        return success();
    }

    private static JsonObject queryTimeLeft(JsonObject acc) {
        JsonObject parent = acc.getAsJsonObject("parent");
        boolean on = parent != null && running(Json.str(parent, "start"), Json.str(parent, "allow_time"));
        JsonObject data = new JsonObject();
        data.addProperty("start_time", on ? Json.str(parent, "start") : "");
        data.addProperty("allow_time", on ? Json.str(parent, "allow_time") : "0");
        data.addProperty("account_status", on);
        return Json.data(data);
    }

    private static JsonObject setTempAllow(JsonObject acc, JsonObject set) {
        String allow = allowTime(set);
        LocalDateTime now = LocalDateTime.now();
        JsonObject parent = Json.obj("start", now.format(DAY) + now.format(TIME));
        parent.addProperty("allow_time", allow);
        acc.add("parent", parent);
        JsonObject record = stamped(now);
        record.addProperty("allow_time", allow);
        Json.arr(acc, "parentEdits").add(record);
        return success();
    }

    /** [{edit_date, time_list_data:[{setting_time, allow_time}]}], one entry per day, newest first. */
    private static JsonObject accountEditRecord(JsonObject acc, JsonObject set) {
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        for (JsonObject r : within(acc, "parentEdits", set)) {
            JsonObject entry = Json.obj("setting_time", Json.str(r, "time"));
            entry.addProperty("allow_time", Json.str(r, "allow_time"));
            byDay.computeIfAbsent(Json.str(r, "date"), d -> new JsonArray()).add(entry);
        }
        JsonArray data = new JsonArray();
        byDay.forEach((day, times) -> {
            JsonObject o = Json.obj("edit_date", day);
            o.add("time_list_data", times);
            data.add(o);
        });
        return Json.data(data);
    }

    private static JsonObject blockList(JsonObject acc, JsonObject set) {
        JsonObject data = new JsonObject();
        for (String b : BLOCKS) data.addProperty(b + "_total", 0);
        for (JsonObject r : within(acc, "blocks", set)) {
            String key = Json.str(r, "category") + "_total";
            if (data.has(key)) data.addProperty(key, data.get(key).getAsInt() + Json.num(r, "count", 1));
        }
        return Json.data(data);
    }

    /** [{date, total}] per day with blocks of the category, newest first (date key first, count second). */
    private static JsonObject blockListDetail(JsonObject acc, JsonObject set) {
        Map<String, Integer> byDay = new LinkedHashMap<>();
        for (JsonObject r : within(acc, "blocks", set)) {
            if (Json.str(r, "category").equals(Json.str(set, "category"))) {
                byDay.merge(Json.str(r, "date"), Json.num(r, "count", 1), Integer::sum);
            }
        }
        JsonArray data = new JsonArray();
        byDay.forEach((day, total) -> {
            JsonObject o = Json.obj("date", day);
            o.addProperty("total", total);
            data.add(o);
        });
        return Json.data(data);
    }

    // ---- hiSecure ----

    private static JsonObject reportTotal(JsonObject acc, JsonObject set) {
        JsonObject data = new JsonObject();
        for (String t : THREATS) data.addProperty(t, 0);
        for (JsonObject r : within(acc, "events", set)) {
            String key = Json.str(r, "catg");
            if (data.has(key)) data.addProperty(key, data.get(key).getAsInt() + 1);
        }
        return Json.data(data);
    }

    private static JsonObject reportDetail(JsonObject acc, JsonObject set) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : within(acc, "events", set)) {
            if (!Json.str(r, "catg").equals(Json.str(set, "catg_type"))) continue;
            JsonObject o = Json.obj("block_date", Json.str(r, "date"));
            o.addProperty("block_time", Json.str(r, "time"));
            o.addProperty("device", Json.str(r, "device"));
            o.addProperty("content", Json.str(r, "content"));
            o.addProperty("user_agree", r.has("user_agree") && r.get("user_agree").getAsBoolean());
            items.add(o);
        }
        return page(items, set);
    }

    // ---- OTM ----

    private static JsonObject timeQuery(JsonObject acc) {
        String mode = Json.str(acc, "mode");
        boolean parent = mode.equals("P") && running(Json.str(acc, "start"), Json.str(acc, "allow_time"));
        JsonObject data = Json.obj("mode", mode.equals("P") && !parent ? "N" : mode); // an ended allowance falls back to the schedule
        data.addProperty("start_time", parent ? Json.str(acc, "start") : "");
        data.addProperty("allow_time", parent ? Json.str(acc, "allow_time") : "0");
        data.add("week_set", acc.get("week_set").deepCopy());
        data.add("week_set_detail", acc.get("week_set_detail").deepCopy());
        return Json.data(data);
    }

    private static JsonObject otmSetting(JsonObject acc, JsonObject set, String remote) {
        String mode = Json.str(set, "mode");
        if (!mode.matches("[NPAB]")) throw new Backend.ApiError(400, "invalid mode");
        String allow = mode.equals("P") ? allowTime(set) : "0";
        JsonArray weekSet = set.has("week_set") ? set.getAsJsonArray("week_set") : acc.getAsJsonArray("week_set");
        JsonArray week = set.has("week_set_detail") ? set.getAsJsonArray("week_set_detail") : acc.getAsJsonArray("week_set_detail");
        boolean valid = weekSet.size() == 7 && week.size() == 7;
        for (int i = 0; valid && i < 7; i++) {
            valid = weekSet.get(i).getAsInt() >= 0 && weekSet.get(i).getAsInt() <= 2 && week.get(i).getAsString().matches("[01]{48}");
        }
        if (!valid) throw new Backend.ApiError(400, "invalid week setting");
        LocalDateTime now = LocalDateTime.now();
        acc.addProperty("mode", mode);
        acc.addProperty("allow_time", allow);
        acc.addProperty("start", now.format(DAY) + now.format(TIME));
        acc.add("week_set", weekSet.deepCopy());
        acc.add("week_set_detail", week.deepCopy());
        JsonObject record = stamped(now);
        record.addProperty("category", mode);
        record.addProperty("edit_time", mode.equals("P") ? allow : "");
        record.addProperty("device", "app");
        record.addProperty("edit_ip", remote);
        record.add("week", week.deepCopy());
        Json.arr(acc, "records").add(record);
        return success();
    }

    private static JsonObject editRecord(JsonObject acc, JsonObject set) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : within(acc, "records", set)) {
            JsonObject o = Json.obj("edit_date", Json.str(r, "date") + Json.str(r, "time"));
            for (String k : new String[]{"category", "edit_time", "device", "edit_ip"}) o.addProperty(k, Json.str(r, k));
            items.add(o);
        }
        return page(items, set);
    }

    private static JsonObject editRecordDetail(JsonObject acc, JsonObject set) {
        String date = Json.str(set, "edit_date"), time = Json.str(set, "edit_time"), device = Json.str(set, "device");
        for (JsonElement e : Json.arr(acc, "records")) {
            JsonObject r = e.getAsJsonObject();
            if (date.startsWith(Json.str(r, "date")) && Json.str(r, "time").equals(time)
                    && (device.isEmpty() || Json.str(r, "device").equals(device))) {
                return Json.data(r.get("week").deepCopy());
            }
        }
        throw new Backend.ApiError(404, "record not found");
    }

    // ---- shared ----

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** A new record stamped with date (yyyyMMdd) and time (HHmmss). */
    private static JsonObject stamped(LocalDateTime t) {
        JsonObject o = Json.obj("date", t.format(DAY));
        o.addProperty("time", t.format(TIME));
        return o;
    }

    private static String allowTime(JsonObject set) {
        String allow = Json.str(set, "allow_time");
        if (!allow.matches("[1-9][0-9]{0,3}")) throw new Backend.ApiError(400, "invalid allow_time");
        return allow;
    }

    /** Whether an allowance started at start (yyyyMMddHHmmss) for allow minutes is still running. */
    private static boolean running(String start, String allow) {
        if (start.length() < 14 || !allow.matches("[0-9]+")) return false;
        LocalDateTime begin = LocalDateTime.of(
                Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(4, 6)), Integer.parseInt(start.substring(6, 8)),
                Integer.parseInt(start.substring(8, 10)), Integer.parseInt(start.substring(10, 12)), Integer.parseInt(start.substring(12, 14)));
        return begin.plusMinutes(Long.parseLong(allow)).isAfter(LocalDateTime.now());
    }

    /** The account's records (list key) dated within setting start_time..end_time (yyyyMMdd), newest first. */
    private static List<JsonObject> within(JsonObject acc, String list, JsonObject set) {
        String from = Json.str(set, "start_time"), to = Json.str(set, "end_time");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.arr(acc, list)) {
            String date = Json.str(e.getAsJsonObject(), "date");
            if ((from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparing((JsonObject r) -> Json.str(r, "date") + Json.str(r, "time")).reversed());
        return out;
    }

    /** {"pages": p, "total": number of pages, "data": page p} with setting pages/page_size (30 a page). */
    private static JsonObject page(List<JsonObject> items, JsonObject set) {
        int size = Math.max(1, Json.num(set, "page_size", 30)), page = Math.max(1, Json.num(set, "pages", 1));
        JsonArray data = new JsonArray();
        items.stream().skip((long) (page - 1) * size).limit(size).forEach(data::add);
        JsonObject o = new JsonObject();
        o.addProperty("pages", page);
        o.addProperty("total", (items.size() + size - 1) / size);
        o.add("data", data);
        return o;
    }
}
