// Stand-in for the maker's map data service: venues, buildings and places of data.json, filtered and paged.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET with a token (else HTTP 401), answered in the envelope {message, code, result}:
 * <ul>
 * <li>map/v1/venues?bbox=&amp;ids= : {venues, total}, the venues whose bbox meets the bbox / with those ids;</li>
 * <li>map/v1/buildings?bbox=&amp;ids=&amp;venueId= : {buildings, total}, likewise;</li>
 * <li>map/v1/pois?bbox=&amp;keyword=&amp;category=&amp;venueId=&amp;buildingId=&amp;floorId=&amp;offset=&amp;page= :
 * {pois, total}, the places inside the bbox whose name (any language) or category holds the keyword
 * (no case), in the category or a sub-category ("facility" holds "facility.toilet_facility"), one
 * page of offset places (default 10), page counted from 1.</li>
 * </ul>
 * A bbox is "minLon,minLat,maxLon,maxLat" and ids are comma-joined. A malformed parameter is
 * answered HTTP 400 with an error body {code, message}, an unknown path 404.
 */
public class MapDataService implements ReplacementServer.Service {

    @Override
    public String path() {
        return "/map/v1/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ReplacementServer.readJson(exchange);
        if (!ReplacementServer.authorised(exchange)) {
            ReplacementServer.reply(exchange, 401, error(401, "unauthorised"));
            return;
        }
        Map<String, String> query = query(exchange);
        String what = exchange.getRequestURI().getPath().substring(path().length());
        try {
            JsonObject result = new JsonObject();
            JsonArray found = new JsonArray();
            int total = -1;
            switch (what) {
                case "venues":
                    for (JsonElement venue : ReplacementServer.data().getAsJsonArray("venues")) {
                        if (areaMatches(venue.getAsJsonObject(), "id", query)) found.add(venue);
                    }
                    break;
                case "buildings":
                    for (JsonElement building : ReplacementServer.data().getAsJsonArray("buildings")) {
                        JsonObject b = building.getAsJsonObject();
                        if (areaMatches(b, "buildingId", query) && same(b, "venueId", query.get("venueId"))) found.add(b);
                    }
                    break;
                case "pois":
                    JsonArray matches = pois(query);
                    total = matches.size();
                    int offset = number(query, "offset", 10);
                    int page = number(query, "page", 1);
                    for (int i = (page - 1) * offset; i < Math.min(total, page * offset); i++) found.add(matches.get(i));
                    break;
                default:
                    ReplacementServer.reply(exchange, 404, error(404, "no such service: " + what));
                    return;
            }
            result.add(what, found);
            result.addProperty("total", total >= 0 ? total : found.size());
            ReplacementServer.reply(exchange, 200, ReplacementServer.envelope(0, "", result));
        } catch (IllegalArgumentException e) {
            ReplacementServer.reply(exchange, 400, error(400, e.getMessage()));
        }
    }

    /**
     * All matching places.
     */
    private JsonArray pois(Map<String, String> query) {
        double[] bbox = bbox(query.get("bbox"));
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        String category = query.get("category");
        JsonArray matches = new JsonArray();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray("pois")) {
            JsonObject poi = element.getAsJsonObject();
            JsonObject location = poi.getAsJsonObject("location");
            boolean inside = bbox == null || inside(bbox, location.get("lat").getAsDouble(), location.get("lon").getAsDouble());
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, JsonElement> name : poi.getAsJsonObject("name").entrySet()) text.append(name.getValue().getAsString()).append('\n');
            for (JsonElement c : poi.getAsJsonArray("category")) text.append(c.getAsString()).append('\n');
            boolean inCategory = category == null;
            for (JsonElement c : poi.getAsJsonArray("category")) {
                inCategory |= c.getAsString().equals(category) || c.getAsString().startsWith(category + ".");
            }
            if (inside && inCategory && text.toString().toLowerCase(Locale.ROOT).contains(keyword) && same(poi, "venueId", query.get("venueId"))
                    && same(poi, "buildingId", query.get("buildingId")) && same(poi, "floorId", query.get("floorId"))) {
                matches.add(poi);
            }
        }
        return matches;
    }

    /**
     * The record's bbox meets the query's bbox and its id is one of the query's ids (each when
     * asked for).
     */
    private static boolean areaMatches(JsonObject record, String idKey, Map<String, String> query) {
        double[] bbox = bbox(query.get("bbox"));
        JsonObject own = record.getAsJsonObject("bbox");
        boolean meets = bbox == null || (own.get("minLon").getAsDouble() <= bbox[2] && own.get("maxLon").getAsDouble() >= bbox[0]
                && own.get("minLat").getAsDouble() <= bbox[3] && own.get("maxLat").getAsDouble() >= bbox[1]);
        String ids = query.get("ids");
        return meets && (ids == null || Arrays.asList(ids.split(",")).contains(record.get(idKey).getAsString()));
    }

    private static boolean same(JsonObject record, String key, String wanted) {
        return wanted == null || (record.has(key) && wanted.equals(record.get(key).getAsString()));
    }

    static boolean inside(double[] bbox, double lat, double lon) {
        return lon >= bbox[0] && lon <= bbox[2] && lat >= bbox[1] && lat <= bbox[3];
    }

    /**
     * "minLon,minLat,maxLon,maxLat" as numbers in that order; null when not asked for.
     */
    private static double[] bbox(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 4) throw new IllegalArgumentException("bbox is minLon,minLat,maxLon,maxLat: " + text);
        try {
            double[] bbox = new double[4];
            for (int i = 0; i < 4; i++) bbox[i] = Double.parseDouble(parts[i]);
            return bbox;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bbox is minLon,minLat,maxLon,maxLat: " + text);
        }
    }

    private static int number(Map<String, String> query, String key, int fallback) {
        try {
            int value = query.containsKey(key) ? Integer.parseInt(query.get(key)) : fallback;
            if (value < 1) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " must be a number from 1: " + query.get(key));
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        List<String> pairs = raw == null ? List.of() : Arrays.asList(raw.split("&"));
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * The error body the map SDK reads: {code, message}.
     */
    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }
}
