// Stand-in for the maker's drop-in data service: places, venues, events and public holidays of data.json, searched, filtered and paged.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET with a token (else HTTP 401), answered in the envelope {code, message, result}:
 * <ul>
 * <li>bms/api/v3/pois?category=&amp;keyword=&amp;venueId=&amp;buildingId=&amp;bbox=&amp;center=&amp;radius=&amp;offset=&amp;page= :
 * {pois, total}: the places of the venue / building / bbox in the category or a sub-category whose
 * name (any language) or category holds the keyword (no case); with center "lon,lat" and radius
 * (metres) only those within the radius, nearest first, their distance filled; one page of offset
 * places (default 10, page from 1);</li>
 * <li>bms/api/v4/pois?ids= : {pois, total}, the places with those ids, in their order;</li>
 * <li>bms/api/v1/events?venueId= and bms/api/v1/events/{id} : {eventList, total};</li>
 * <li>bms/api/v1/venues/nearby?lat=&amp;lon=&amp;distance= (km) : {venues, total}, the venues whose
 * area is within the distance, nearest first;</li>
 * <li>bms/api/v1/venues?ids= (in their order) or ?bbox=&amp;keyword=&amp;offset=&amp;page= (the venues
 * whose area meets the bbox and whose name holds the keyword, paged) : {venues, total};</li>
 * <li>bms/api/v1/buildings?ids= (in their order) : {buildings, total}, with the name and address of their venue;</li>
 * <li>bms/api/v1/categories/tree : the category tree of data.json, each category with its title per
 * language and its child categories;</li>
 * <li>bms/api/v1/public-holidays/region?region=&amp;date= and .../venue?venueId=&amp;date= : whether the
 * date ("yyyy-MM-dd") is a public holiday of the region (of the venue).</li>
 * </ul>
 * Places and venues are given in the shape the drop-in models read (a venue also as the map SDK reads
 * it). A bbox is "minLon,minLat,maxLon,maxLat", ids are comma-joined. A missing or malformed
 * parameter is answered HTTP 400 {code, message}, an unknown venue code 404 in the envelope, an
 * unknown path HTTP 404.
 */
public class DropInDataService implements ReplacementServer.Service {

    private static final double EARTH_RADIUS = 6371008.8;

    @Override
    public String path() {
        return "/bms/api/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ReplacementServer.readJson(exchange);
        if (!ReplacementServer.authorised(exchange)) {
            ReplacementServer.reply(exchange, 401, MapDataService.error(401, "unauthorised"));
            return;
        }
        Map<String, String> query = MapDataService.query(exchange);
        String what = exchange.getRequestURI().getPath().substring(path().length());
        try {
            JsonElement result;
            if (what.equals("v3/pois")) {
                result = page(pois(query), "pois", query);
            } else if (what.equals("v4/pois")) {
                result = list("pois", byIds(ReplacementServer.data().getAsJsonArray("pois"), "id", required(query, "ids"), DropInDataService::poi));
            } else if (what.equals("v1/events")) {
                result = list("eventList", events("venueId", required(query, "venueId")));
            } else if (what.startsWith("v1/events/")) {
                result = list("eventList", events("id", what.substring("v1/events/".length())));
            } else if (what.equals("v1/venues/nearby")) {
                result = list("venues", nearbyVenues(number(query, "lat"), number(query, "lon"), number(query, "distance") * 1000));
            } else if (what.equals("v1/venues")) {
                result = query.containsKey("ids")
                        ? list("venues", byIds(ReplacementServer.data().getAsJsonArray("venues"), "id", query.get("ids"), DropInDataService::venue))
                        : page(venuesInBbox(bbox(required(query, "bbox")), query.getOrDefault("keyword", "")), "venues", query);
            } else if (what.equals("v1/buildings")) {
                result = list("buildings", byIds(ReplacementServer.data().getAsJsonArray("buildings"), "buildingId", required(query, "ids"), DropInDataService::building));
            } else if (what.equals("v1/categories/tree")) {
                result = ReplacementServer.data().get("categories");
            } else if (what.equals("v1/public-holidays/region") || what.equals("v1/public-holidays/venue")) {
                String date = required(query, "date");
                String region;
                if (what.endsWith("venue")) {
                    JsonArray venues = select("venues", "id", required(query, "venueId"));
                    if (venues.isEmpty()) {
                        ReplacementServer.reply(exchange, 200, ReplacementServer.envelope(404, "no such venue: " + query.get("venueId"), JsonNull.INSTANCE));
                        return;
                    }
                    region = venues.get(0).getAsJsonObject().get("region").getAsString();
                } else {
                    region = required(query, "region");
                }
                result = new JsonPrimitive(isHoliday(region, date));
            } else {
                ReplacementServer.reply(exchange, 404, MapDataService.error(404, "no such service: " + what));
                return;
            }
            ReplacementServer.reply(exchange, 200, ReplacementServer.envelope(0, "", result));
        } catch (IllegalArgumentException e) {
            ReplacementServer.reply(exchange, 400, MapDataService.error(400, e.getMessage()));
        }
    }

    /**
     * The matching places, in the data's order or, with a center, nearest first.
     */
    private static List<JsonObject> pois(Map<String, String> query) {
        double[] bbox = query.containsKey("bbox") ? bbox(query.get("bbox")) : null;
        double[] center = query.containsKey("center") ? numbers(query.get("center"), 2, "center is lon,lat") : null;
        double radius = center != null && query.containsKey("radius") ? number(query, "radius") : Double.MAX_VALUE;
        String category = query.getOrDefault("category", "");
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray("pois")) {
            JsonObject poi = poi(element.getAsJsonObject());
            JsonObject location = poi.getAsJsonObject("location");
            double lat = location.get("lat").getAsDouble(), lon = location.get("lon").getAsDouble();
            StringBuilder text = new StringBuilder();
            boolean inCategory = category.isEmpty();
            for (JsonElement c : poi.getAsJsonArray("category")) {
                text.append(c.getAsString()).append('\n');
                inCategory |= c.getAsString().equals(category) || c.getAsString().startsWith(category + ".");
            }
            poi.getAsJsonObject("name").entrySet().forEach(name -> text.append(name.getValue().getAsString()).append('\n'));
            if (center != null) poi.addProperty("distance", distance(center[1], center[0], lat, lon));
            if (same(poi, "venueId", query.get("venueId")) && same(poi, "buildingId", query.get("buildingId"))
                    && (bbox == null || MapDataService.inside(bbox, lat, lon)) && inCategory
                    && text.toString().toLowerCase(Locale.ROOT).contains(keyword)
                    && (center == null || poi.get("distance").getAsDouble() <= radius)) {
                found.add(poi);
            }
        }
        if (center != null) found.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        return found;
    }

    /**
     * A place of data.json as the drop-in model reads it.
     */
    private static JsonObject poi(JsonObject record) {
        JsonObject poi = record.deepCopy();
        poi.addProperty("poiId", record.get("id").getAsString());
        poi.add("accessibilityDetail", new JsonObject());
        if (!poi.has("serviceHours")) poi.add("serviceHours", new JsonArray());
        poi.addProperty("osmRefId", 0);
        poi.addProperty("totalPhotoCount", 0);
        return poi;
    }

    /**
     * A venue of data.json with its buildings, floors and address.
     */
    private static JsonObject venue(JsonObject record) {
        JsonObject venue = record.deepCopy();
        JsonArray buildings = new JsonArray();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray("buildings")) {
            JsonObject b = element.getAsJsonObject();
            if (!b.get("venueId").getAsString().equals(record.get("id").getAsString())) continue;
            JsonObject building = new JsonObject();
            building.addProperty("id", b.get("buildingId").getAsString());
            building.add("name", b.get("name"));
            building.add("buildingName", b.get("name"));
            building.add("labelCenter", b.get("labelCenter"));
            JsonObject point = new JsonObject();
            point.addProperty("type", "Point");
            JsonArray coordinates = new JsonArray();
            coordinates.add(b.getAsJsonObject("labelCenter").get("lon"));
            coordinates.add(b.getAsJsonObject("labelCenter").get("lat"));
            point.add("coordinates", coordinates);
            building.add("point", point);
            JsonArray floors = new JsonArray();
            for (JsonElement f : b.getAsJsonArray("floors")) {
                JsonObject floor = f.getAsJsonObject().deepCopy();
                floor.add("restriction", new JsonArray());
                floors.add(floor);
            }
            building.add("floors", floors);
            building.addProperty("venueId", record.get("id").getAsString());
            building.add("address", record.get("address"));
            buildings.add(building);
        }
        venue.add("buildings", buildings);
        venue.addProperty("country", record.get("region").getAsString());
        venue.addProperty("type", "venue");
        venue.add("organization", new JsonArray());
        venue.add("publicData", new JsonArray());
        if (!buildings.isEmpty()) venue.add("defaultBuilding", buildings.get(0).getAsJsonObject().get("id"));
        return venue;
    }

    /**
     * A building of data.json with the name and address of its venue.
     */
    private static JsonObject building(JsonObject record) {
        JsonObject building = record.deepCopy();
        JsonObject venue = select("venues", "id", record.get("venueId").getAsString()).get(0).getAsJsonObject();
        building.add("venueName", venue.get("name"));
        building.add("address", venue.get("address"));
        return building;
    }

    /**
     * The events whose key has the value, with the names of their venue and buildings.
     */
    private static List<JsonObject> events(String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : select("events", key, value)) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            JsonObject venue = select("venues", "id", event.get("venueId").getAsString()).get(0).getAsJsonObject();
            event.add("venueName", venue.get("name"));
            event.add("venueAddress", venue.get("address"));
            event.addProperty("startDateTime", event.get("startDate").getAsString() + "T" + event.get("startTime").getAsString());
            event.addProperty("endDateTime", event.get("endDate").getAsString() + "T" + event.get("endTime").getAsString());
            event.addProperty("isExpire", LocalDate.parse(event.get("endDate").getAsString()).isBefore(LocalDate.now()));
            for (JsonElement l : event.getAsJsonArray("locations")) {
                JsonObject location = l.getAsJsonObject();
                location.addProperty("eventId", event.get("id").getAsString());
                location.addProperty("venueId", venue.get("id").getAsString());
                JsonArray building = select("buildings", "buildingId", location.has("buildingId") ? location.get("buildingId").getAsString() : "");
                if (!building.isEmpty()) location.add("buildingName", building.get(0).getAsJsonObject().get("name"));
            }
            found.add(event);
        }
        return found;
    }

    private static List<JsonObject> nearbyVenues(double lat, double lon, double metres) {
        List<JsonObject> found = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray("venues")) {
            JsonObject bbox = element.getAsJsonObject().getAsJsonObject("bbox");
            // distance to the nearest point of the venue's area: 0 inside it
            double d = distance(lat, lon, clamp(lat, bbox, "Lat"), clamp(lon, bbox, "Lon"));
            if (d <= metres) {
                int at = 0;
                while (at < distances.size() && distances.get(at) <= d) at++;
                distances.add(at, d);
                found.add(at, venue(element.getAsJsonObject()));
            }
        }
        return found;
    }

    private static List<JsonObject> venuesInBbox(double[] bbox, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray("venues")) {
            JsonObject own = element.getAsJsonObject().getAsJsonObject("bbox");
            boolean meets = own.get("minLon").getAsDouble() <= bbox[2] && own.get("maxLon").getAsDouble() >= bbox[0]
                    && own.get("minLat").getAsDouble() <= bbox[3] && own.get("maxLat").getAsDouble() >= bbox[1];
            String names = element.getAsJsonObject().getAsJsonObject("name").toString().toLowerCase(Locale.ROOT);
            if (meets && names.contains(keyword.toLowerCase(Locale.ROOT))) found.add(venue(element.getAsJsonObject()));
        }
        return found;
    }

    private static boolean isHoliday(String region, String date) {
        try {
            LocalDate.parse(date);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("date is yyyy-MM-dd: " + date);
        }
        JsonArray dates = ReplacementServer.data().getAsJsonObject("publicHolidays").getAsJsonArray(region);
        return dates != null && dates.contains(new JsonPrimitive(date));
    }

    /**
     * The records whose key has the value.
     */
    private static JsonArray select(String array, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement element : ReplacementServer.data().getAsJsonArray(array)) {
            if (same(element.getAsJsonObject(), key, value)) found.add(element);
        }
        return found;
    }

    private static List<JsonObject> byIds(JsonArray records, String key, String ids, java.util.function.Function<JsonObject, JsonObject> shape) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonElement element : records) {
                if (same(element.getAsJsonObject(), key, id)) found.add(shape.apply(element.getAsJsonObject()));
            }
        }
        return found;
    }

    private static JsonObject list(String key, Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject result = new JsonObject();
        result.add(key, array);
        result.addProperty("total", array.size());
        return result;
    }

    /**
     * One page (offset items, page from 1) and the total of all pages.
     */
    private static JsonObject page(List<JsonObject> all, String key, Map<String, String> query) {
        int offset = (int) number(query, "offset", 10), page = (int) number(query, "page", 1);
        if (offset < 1 || page < 1) throw new IllegalArgumentException("offset and page count from 1");
        JsonObject result = list(key, all.subList(Math.min(all.size(), (page - 1) * offset), Math.min(all.size(), page * offset)));
        result.addProperty("total", all.size());
        return result;
    }

    private static boolean same(JsonObject record, String key, String wanted) {
        return wanted == null || (record.has(key) && wanted.equals(record.get(key).getAsString()));
    }

    private static double clamp(double value, JsonObject bbox, String axis) {
        return Math.max(bbox.get("min" + axis).getAsDouble(), Math.min(bbox.get("max" + axis).getAsDouble(), value));
    }

    /**
     * Great-circle distance in metres.
     */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String required(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(key + " is required");
        return value;
    }

    private static double number(Map<String, String> query, String key) {
        return numbers(required(query, key), 1, key + " must be a number")[0];
    }

    private static double number(Map<String, String> query, String key, double fallback) {
        return query.containsKey(key) ? number(query, key) : fallback;
    }

    private static double[] bbox(String text) {
        return numbers(text, 4, "bbox is minLon,minLat,maxLon,maxLat");
    }

    private static double[] numbers(String text, int count, String message) {
        String[] parts = text.split(",");
        if (parts.length != count) throw new IllegalArgumentException(message + ": " + text);
        try {
            return Arrays.stream(parts).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(message + ": " + text);
        }
    }
}
