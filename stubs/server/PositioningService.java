// Stand-in for the maker's Wi-Fi positioning service: k-nearest match over the radio map of data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * POST v4/sdk/positioning {wifiDataList: [{address, rssi}...]} with a token. The heard access
 * points that the radio map knows are compared with every reference point (root mean square of the
 * dBm differences, an unheard access point counting as {@link #UNHEARD} dBm); the floor of the
 * nearest point is the answer and its {@link #K} nearest points on that floor the candidates,
 * weighted by 1 / (1 + distance) and scaled to sum to 1. Code 104200200 with venueId, buildingId,
 * floor and latLons; 104200404 when no heard access point is known; HTTP 401 without a token.
 */
public class PositioningService implements ReplacementServer.Service {

    public static final int LOCATED = 104200200;
    public static final int NO_KNOWN_ACCESS_POINT = 104200404;
    public static final int K = 3;
    public static final double UNHEARD = -100;

    @Override
    public String path() {
        return "/v4/sdk/positioning";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement body = ReplacementServer.readJson(exchange);
        if (!ReplacementServer.authorised(exchange)) {
            ReplacementServer.reply(exchange, 401, answer(401, "unauthorised"));
            return;
        }
        JsonArray radioMap = ReplacementServer.data().getAsJsonArray("radioMap");
        Set<String> known = new HashSet<>();
        for (JsonElement point : radioMap) {
            known.addAll(point.getAsJsonObject().getAsJsonObject("rssi").keySet());
        }
        Map<String, Double> heard = new HashMap<>();
        JsonElement list = body.isJsonObject() ? body.getAsJsonObject().get("wifiDataList") : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement ap : list.getAsJsonArray()) {
                String address = ap.getAsJsonObject().get("address").getAsString().toLowerCase(Locale.ROOT);
                if (known.contains(address)) {
                    heard.put(address, ap.getAsJsonObject().get("rssi").getAsDouble());
                }
            }
        }
        if (heard.isEmpty()) {
            ReplacementServer.reply(exchange, 200, answer(NO_KNOWN_ACCESS_POINT, "no known access point"));
            return;
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement point : radioMap) {
            points.add(point.getAsJsonObject());
        }
        Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonObject point : points) {
            distance.put(point, signalDistance(heard, point.getAsJsonObject("rssi")));
        }
        points.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        String floorId = points.get(0).get("floorId").getAsString();
        JsonArray latLons = new JsonArray();
        double sum = 0;
        List<JsonObject> nearest = new ArrayList<>();
        for (JsonObject point : points) {
            if (nearest.size() < K && floorId.equals(point.get("floorId").getAsString())) {
                nearest.add(point);
                sum += 1 / (1 + distance.get(point));
            }
        }
        for (JsonObject point : nearest) {
            JsonObject latLon = new JsonObject();
            latLon.add("lat", point.get("lat"));
            latLon.add("lon", point.get("lon"));
            latLon.addProperty("weight", 1 / (1 + distance.get(point)) / sum);
            latLons.add(latLon);
        }
        JsonObject building = buildingOfFloor(floorId);
        JsonObject floor = new JsonObject();
        for (JsonElement f : building.getAsJsonArray("floors")) {
            if (floorId.equals(f.getAsJsonObject().get("id").getAsString())) {
                floor = f.getAsJsonObject().deepCopy();
            }
        }
        floor.add("buildingId", building.get("buildingId"));
        JsonObject located = answer(LOCATED, "located");
        located.add("venueId", building.get("venueId"));
        located.add("buildingId", building.get("buildingId"));
        located.add("floor", floor);
        located.add("latLons", latLons);
        ReplacementServer.reply(exchange, 200, located);
    }

    private static double signalDistance(Map<String, Double> heard, JsonObject reference) {
        Set<String> aps = new HashSet<>(heard.keySet());
        aps.addAll(reference.keySet());
        double squares = 0;
        for (String ap : aps) {
            double a = heard.getOrDefault(ap, UNHEARD);
            double b = reference.has(ap) ? reference.get(ap).getAsDouble() : UNHEARD;
            squares += (a - b) * (a - b);
        }
        return Math.sqrt(squares / aps.size());
    }

    private static JsonObject buildingOfFloor(String floorId) {
        for (JsonElement building : ReplacementServer.data().getAsJsonArray("buildings")) {
            for (JsonElement floor : building.getAsJsonObject().getAsJsonArray("floors")) {
                if (floorId.equals(floor.getAsJsonObject().get("id").getAsString())) {
                    return building.getAsJsonObject();
                }
            }
        }
        throw new IllegalStateException("radio map floor without building: " + floorId);
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }
}
