package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Stub endpoints of the device module: the agent list and the device list. */
class DeviceApi {
    static void register() {
        // The user's own agent and every agent under it.
        StubServer.register("api/Agent/GetAgentList", (params, data) -> {
            JsonArray answer = new JsonArray();
            String root = null;
            for (JsonElement e : StubServer.list(data, "accounts")) {
                if (String.valueOf(params.get("UserId")).equals(StubServer.str(e.getAsJsonObject(), "UserId"))) {
                    root = StubServer.str(e.getAsJsonObject(), "AgentID");
                }
            }
            Map<String, String> parents = new HashMap<>();
            for (JsonElement e : StubServer.list(data, "agents")) {
                parents.put(StubServer.str(e.getAsJsonObject(), "AgentID"), StubServer.str(e.getAsJsonObject(), "ParentID"));
            }
            for (JsonElement e : StubServer.list(data, "agents")) {
                // Climbs each agent's ParentID chain and keeps the agent once the chain reaches
                // root, giving root and all its descendants as one flat array; with no matching
                // account the array stays empty.
                for (String id = StubServer.str(e.getAsJsonObject(), "AgentID"); root != null && id != null; id = parents.get(id)) {
                    if (id.equals(root)) {
                        answer.add(e);
                        break;
                    }
                }
            }
            return answer;
        });
        // AgentID 0: the devices of UserId; otherwise the devices of that agent.
        StubServer.register("api/Device/GetDeviceList", (params, data) -> {
            boolean byAgent = !"0".equals(params.get("AgentID"));
            String key = byAgent ? "AgentID" : "UserId";
            JsonArray answer = new JsonArray();
            for (JsonElement e : StubServer.list(data, "devices")) {
                JsonObject row = e.getAsJsonObject();
                if (String.valueOf(params.get(key)).equals(StubServer.str(row, key))) {
                    JsonObject device = row.deepCopy();
                    device.remove("LocateTimeMinutesAgo");
                    device.addProperty("LocateTime", StubServer.minutesAgo(row, "LocateTimeMinutesAgo"));
                    answer.add(device);
                }
            }
            return answer;
        });
    }
}
