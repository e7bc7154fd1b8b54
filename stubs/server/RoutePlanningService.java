// Stand-in for the maker's route planning engine: straight walks between the request's points over the buildings of data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * POST map/v1/route {fromPoint, toPoint, waypoints, vehicle} (points {lon, lat, floorId}, floorId
 * null outdoors) with a token (else HTTP 401): {info, paths: [one path]}. The path walks straight
 * from point to point; leaving a building goes down to its ground floor and out through the point
 * of its outline nearest to where it goes (sign 201 on the walk from there), entering goes in the
 * same way (sign 200), and a floor change inside a building takes the connector at the building's
 * label centre (sign 100 up / -100 down; stairs on foot, an escalator, else an elevator). A waypoint
 * gives sign 5 to the walk leaving it, the end an instruction of sign 4. Distances in metres, times
 * in milliseconds (walking 1.2 m/s, 4 m per floor). A request without start or end is answered
 * HTTP 400, a floor unknown to data.json 404, both with an error body {code, message}.
 */
public class RoutePlanningService implements ReplacementServer.Service {

    static final double WALK_SPEED = 1.2;
    static final double FLOOR_HEIGHT = 4;

    @Override
    public String path() {
        return "/map/v1/route";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement body = ReplacementServer.readJson(exchange);
        if (!ReplacementServer.authorised(exchange)) {
            ReplacementServer.reply(exchange, 401, MapDataService.error(401, "unauthorised"));
            return;
        }
        long started = System.currentTimeMillis();
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (!request.has("fromPoint") || !request.has("toPoint")) {
            ReplacementServer.reply(exchange, 400, MapDataService.error(400, "fromPoint and toPoint are required"));
            return;
        }
        JsonArray requestPoints = new JsonArray();
        requestPoints.add(request.get("fromPoint"));
        if (request.has("waypoints")) requestPoints.addAll(request.getAsJsonArray("waypoints"));
        requestPoints.add(request.get("toPoint"));
        List<Place> places = new ArrayList<>();
        for (JsonElement point : requestPoints) {
            JsonObject p = point.getAsJsonObject();
            String floorId = p.has("floorId") && !p.get("floorId").isJsonNull() ? p.get("floorId").getAsString() : null;
            Place place = Place.at(p.get("lat").getAsDouble(), p.get("lon").getAsDouble(), floorId);
            if (place == null) {
                ReplacementServer.reply(exchange, 404, MapDataService.error(404, "unknown floor: " + floorId));
                return;
            }
            places.add(place);
        }
        String vehicle = request.has("vehicle") ? request.get("vehicle").getAsString() : "foot";
        Route route = new Route(places.get(0), vehicle.equals("foot") ? "stairs" : vehicle.equals("escalator") ? "escalator" : "elevator");
        for (int i = 1; i < places.size(); i++) {
            route.to(places.get(i));
            if (i < places.size() - 1) route.pendingSign = 5;
        }
        JsonObject path = route.finish();
        path.add("requestPoints", requestPoints);
        JsonObject info = new JsonObject();
        JsonArray copyrights = new JsonArray();
        copyrights.add("replacement route planner");
        info.add("copyrights", copyrights);
        info.addProperty("took", System.currentTimeMillis() - started);
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        JsonArray paths = new JsonArray();
        paths.add(path);
        answer.add("paths", paths);
        ReplacementServer.reply(exchange, 200, answer);
    }

    /**
     * A position with its floor, building and venue (all null outdoors).
     */
    static final class Place {
        final double lat;
        final double lon;
        final JsonObject floor;
        final JsonObject building;

        Place(double lat, double lon, JsonObject floor, JsonObject building) {
            this.lat = lat;
            this.lon = lon;
            this.floor = floor;
            this.building = building;
        }

        /** Null when the floor id is not in data.json. */
        static Place at(double lat, double lon, String floorId) {
            if (floorId == null) return new Place(lat, lon, null, null);
            for (JsonElement building : ReplacementServer.data().getAsJsonArray("buildings")) {
                for (JsonElement floor : building.getAsJsonObject().getAsJsonArray("floors")) {
                    if (floorId.equals(floor.getAsJsonObject().get("id").getAsString())) {
                        return new Place(lat, lon, floor.getAsJsonObject(), building.getAsJsonObject());
                    }
                }
            }
            return null;
        }

        Place moved(double lat, double lon) {
            return new Place(lat, lon, floor, building);
        }

        Place on(JsonObject floor, JsonObject building) {
            return new Place(lat, lon, floor, building);
        }

        String buildingId() {
            return building == null ? null : building.get("buildingId").getAsString();
        }

        int ordinal() {
            return floor.get("ordinal").getAsInt();
        }
    }

    /**
     * The path as it is walked: its points and instructions.
     */
    static final class Route {
        final List<Place> points = new ArrayList<>();
        final JsonArray instructions = new JsonArray();
        final String connector;
        Place at;
        int pendingSign;
        double distance;
        long time;

        Route(Place start, String connector) {
            this.connector = connector;
            at = start;
            points.add(start);
        }

        /** From where the route is to the place, through gates and connectors as needed. */
        void to(Place target) {
            if (at.building != null && !at.buildingId().equals(target.buildingId())) {
                JsonObject ground = groundFloor(at.building);
                changeFloor(ground);
                double[] gate = gate(at.building, target.lat, target.lon);
                walk(at.moved(gate[0], gate[1]), "Walk to the exit of " + name(at.building));
                at = at.on(null, null);
                pendingSign = 201;
            }
            if (target.building != null && !target.buildingId().equals(at.buildingId())) {
                double[] gate = gate(target.building, at.lat, at.lon);
                walk(at.moved(gate[0], gate[1]), "Walk to the entrance of " + name(target.building));
                at = at.on(groundFloor(target.building), target.building);
                pendingSign = 200;
            }
            if (target.floor != null) changeFloor(target.floor);
            walk(target, "Walk on");
        }

        /** In the building, to the connector and on it to the floor (nothing on that floor already). */
        void changeFloor(JsonObject floor) {
            if (at.floor == null || at.floor.get("id").equals(floor.get("id"))) return;
            JsonObject center = at.building.getAsJsonObject("labelCenter");
            walk(at.moved(center.get("lat").getAsDouble(), center.get("lon").getAsDouble()), "Walk to the " + connector);
            int levels = floor.get("ordinal").getAsInt() - at.ordinal();
            Place before = at;
            Place after = at.on(floor, at.building);
            points.add(after);
            double metres = Math.abs(levels) * FLOOR_HEIGHT;
            instruction(before, levels > 0 ? 100 : -100, metres, connector,
                    "Take the " + connector + (levels > 0 ? " up" : " down") + " to " + floor.get("code").getAsString());
            at = after;
        }

        void walk(Place target, String text) {
            Place from = at;
            points.add(target.on(from.floor, from.building));
            double metres = metres(from.lat, from.lon, target.lat, target.lon);
            int sign = pendingSign;
            pendingSign = 0;
            instruction(from, sign, metres, "walk", (sign == 200 ? "Enter " + name(from.building) + ". " : sign == 201 ? "Leave the building. " : "") + text
                    + " (" + Math.round(metres) + " m)");
            at = target.on(from.floor, from.building);
        }

        /** An instruction on the place's floor over the last two points (one for the end). */
        void instruction(Place on, int sign, double metres, String type, String text) {
            int last = points.size() - 1;
            int first = sign == 4 ? last : last - 1;
            long millis = Math.round(metres / (type.equals("walk") ? WALK_SPEED : type.equals("stairs") ? 0.5 : 0.8) * 1000);
            Place a = points.get(first), b = points.get(last);
            JsonObject instruction = new JsonObject();
            instruction.addProperty("building_id", on.buildingId());
            instruction.addProperty("venue_id", on.building == null ? null : on.building.get("venueId").getAsString());
            instruction.addProperty("floor_id", on.floor == null ? null : on.floor.get("id").getAsString());
            instruction.addProperty("ordinal", on.floor == null ? null : String.valueOf(on.ordinal()));
            instruction.addProperty("distance", metres);
            instruction.addProperty("heading", Math.toDegrees(Math.atan2(
                    Math.toRadians(b.lon - a.lon) * Math.cos(Math.toRadians(a.lat)), Math.toRadians(b.lat - a.lat)) + 360) % 360);
            instruction.addProperty("sign", sign);
            JsonArray interval = new JsonArray();
            interval.add(first);
            interval.add(last);
            instruction.add("interval", interval);
            JsonArray indoorPoints = new JsonArray();
            for (int i = first; i <= last; i++) indoorPoints.add(indoorPoint(points.get(i)));
            instruction.add("indoorPoints", indoorPoints);
            instruction.addProperty("text", text);
            instruction.addProperty("time", millis);
            instruction.addProperty("type", type);
            instruction.addProperty("street_name", "");
            instructions.add(instruction);
            distance += metres;
            time += millis;
        }

        /** The path: points, indoor points, bbox, distance and time, ending with the sign 4 instruction. */
        JsonObject finish() {
            instruction(at, 4, 0, "walk", "You have arrived");
            JsonArray coordinates = new JsonArray();
            JsonArray indoorPoints = new JsonArray();
            double[] bbox = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (Place p : points) {
                JsonArray coordinate = new JsonArray();
                coordinate.add(p.lon);
                coordinate.add(p.lat);
                coordinates.add(coordinate);
                indoorPoints.add(indoorPoint(p));
                bbox = new double[] {Math.min(bbox[0], p.lon), Math.min(bbox[1], p.lat), Math.max(bbox[2], p.lon), Math.max(bbox[3], p.lat)};
            }
            JsonObject line = new JsonObject();
            line.addProperty("type", "LineString");
            line.add("coordinates", coordinates);
            JsonObject path = new JsonObject();
            path.addProperty("distance", distance);
            path.addProperty("time", time);
            path.add("bbox", ReplacementServer.GSON.toJsonTree(bbox));
            path.add("points", line);
            path.add("indoorPoints", indoorPoints);
            path.add("instructions", instructions);
            return path;
        }

        static JsonObject indoorPoint(Place p) {
            JsonObject point = new JsonObject();
            point.add("floorId", p.floor == null ? JsonNull.INSTANCE : p.floor.get("id"));
            point.add("buildingId", p.building == null ? JsonNull.INSTANCE : p.building.get("buildingId"));
            point.addProperty("lat", p.lat);
            point.addProperty("lon", p.lon);
            return point;
        }

        /** The floor of ordinal 0, else the one nearest to it. */
        static JsonObject groundFloor(JsonObject building) {
            JsonObject ground = null;
            for (JsonElement floor : building.getAsJsonArray("floors")) {
                int ordinal = Math.abs(floor.getAsJsonObject().get("ordinal").getAsInt());
                if (ground == null || ordinal < Math.abs(ground.get("ordinal").getAsInt())) ground = floor.getAsJsonObject();
            }
            return ground;
        }

        /** The point of the building's outline (its bbox) nearest to the given one. */
        static double[] gate(JsonObject building, double lat, double lon) {
            JsonObject b = building.getAsJsonObject("bbox");
            double minLat = b.get("minLat").getAsDouble(), maxLat = b.get("maxLat").getAsDouble();
            double minLon = b.get("minLon").getAsDouble(), maxLon = b.get("maxLon").getAsDouble();
            double gateLat = Math.max(minLat, Math.min(maxLat, lat)), gateLon = Math.max(minLon, Math.min(maxLon, lon));
            if (gateLat > minLat && gateLat < maxLat && gateLon > minLon && gateLon < maxLon) {
                double[] edges = {gateLat - minLat, maxLat - gateLat, gateLon - minLon, maxLon - gateLon};
                int nearest = 0;
                for (int i = 1; i < 4; i++) if (edges[i] < edges[nearest]) nearest = i;
                if (nearest < 2) gateLat = nearest == 0 ? minLat : maxLat;
                else gateLon = nearest == 2 ? minLon : maxLon;
            }
            return new double[] {gateLat, gateLon};
        }

        static String name(JsonObject building) {
            return building.getAsJsonObject("name").get("en").getAsString();
        }

        /** Great-circle distance in metres. */
        static double metres(double lat1, double lon1, double lat2, double lon2) {
            double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
        }
    }
}
