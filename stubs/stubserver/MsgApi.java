/*
 * Answers alarm and setting endpoints from the loaded data rather than a live backend: alarms are
 * those of the user's devices with a CreateTime inside the range, the new count takes every such
 * alarm whose code is listed, and a missing setting gives an empty object.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.list;
import static stubserver.StubServer.str;

/** Message endpoints: alarms, new-alarm count, message types and the message settings. */
class MsgApi {
    static void register() {
        StubServer.register("api/TerAlarm/GetAlarmListByUserId", (p, d) -> {
            JsonObject model = new JsonObject();
            model.add("Items", alarms(p, d));
            return model;
        });
        // condition: the chosen alarm codes, comma-separated; empty counts all
        StubServer.register("api/TerAlarm/GetNewCountByUserId", (p, d) -> {
            String condition = p.getOrDefault("condition", "");
            int count = 0;
            for (JsonElement a : alarms(p, d)) {
                if (condition.isEmpty() || Arrays.asList(condition.split(",")).contains(str(a.getAsJsonObject(), "AlarmCode"))) count++;
            }
            return count;
        });
        StubServer.register("api/TerAlarm/GetAlarmTypeList", (p, d) -> {
            for (JsonElement a : list(d, "accounts")) {
                if (str(a.getAsJsonObject(), "Account").equals(p.get("Account"))) return list(d, "msgTypes");
            }
            return new JsonArray();
        });
        setting("getWarnSetting", "WarnSetting");
        setting("getDoNotDisturb", "DoNotDisturb");
        setting("getWarnStyleSetting", "WarnStyle");
    }

    /** The stored setting of the user, or an empty model (null DeviceId). */
    private static void setting(String path, String code) {
        StubServer.register("api/UserDeviceSetting/" + path, (p, d) -> {
            for (JsonElement e : list(d, "settings")) {
                JsonObject s = e.getAsJsonObject();
                if (code.equals(str(s, "SettingCode")) && str(s, "UserId").equals(p.get("UserId"))) return s;
            }
            return new JsonObject();
        });
    }

    /** The alarms of the user's devices created within [StartTime, EndTime], when given. */
    private static JsonArray alarms(Map<String, String> p, JsonObject d) {
        Set<String> terIds = new HashSet<>();
        for (JsonElement e : list(d, "devices")) {
            if (str(e.getAsJsonObject(), "UserId").equals(p.get("UserId"))) terIds.add(str(e.getAsJsonObject(), "TerId"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list(d, "alarms")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            String time = StubServer.minutesAgo(a, "CreateMinutesAgo");
            if (terIds.contains(str(a, "TerId")) && time.compareTo(p.getOrDefault("StartTime", "")) >= 0
                    && time.compareTo(p.getOrDefault("EndTime", "~")) <= 0) {
                a.remove("CreateMinutesAgo");
                a.addProperty("CreateTime", time);
                out.add(a);
            }
        }
        return out;
    }
}
