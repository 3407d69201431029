package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The map module's endpoints: a device's routes, a page at a time, and the reverse geocoder. */
class MapApi {
    static void register() {
        // A device's routes that start in [StartTime, EndTime]: their total and the asked page.
        StubServer.register("api/Route/GetRouteList", (params, data) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : StubServer.list(data, "routes")) {
                JsonObject row = e.getAsJsonObject();
                String start = StubServer.minutesAgo(row, "StartMinutesAgo");
                // The range test compares the formatted times as strings, which orders them
                // correctly because "yyyy-MM-dd HH:mm:ss" is fixed-width.
                if (StubServer.str(row, "TerId").equals(params.get("TerId"))
                        && start.compareTo(params.get("StartTime")) >= 0 && start.compareTo(params.get("EndTime")) <= 0) {
                    JsonObject item = row.deepCopy();
                    item.addProperty("StartTime", start);
                    item.addProperty("EndTime", StubServer.minutesAgo(row, "EndMinutesAgo"));
                    found.add(item);
                }
            }
            int size = Integer.parseInt(params.get("PageSize"));
            // PageIndex counts from 1: index 2 with size 10 takes found items 10 to 19, and a page
            // past the end gives an empty Items.
            int from = (Integer.parseInt(params.get("PageIndex")) - 1) * size;
            JsonArray items = new JsonArray();
            for (int i = from; i < from + size && i < found.size(); i++) {
                items.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("TotalItems", found.size());
            answer.add("Items", items);
            return answer;
        });
        // The address of the place nearest to lat, lng.
        StubServer.register("api/geocoder/GetAddrByCulture", (params, data) -> {
            double lat = Double.parseDouble(params.get("lat")), lng = Double.parseDouble(params.get("lng"));
            String address = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : StubServer.list(data, "places")) {
                JsonObject place = e.getAsJsonObject();
                double d = Math.pow(place.get("Lat").getAsDouble() - lat, 2) + Math.pow(place.get("Lng").getAsDouble() - lng, 2);
                if (d < best) {
                    best = d;
                    address = StubServer.str(place, "Address");
                }
            }
            return address;
        });
    }
}
