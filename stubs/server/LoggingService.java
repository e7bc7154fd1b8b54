// Stand-in for the maker's logging service: accepts the SDK's log batches.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * POST v1/logging {packageName, logs: [line...]}: accepted, answered with the number of lines.
 */
public class LoggingService implements ReplacementServer.Service {

    @Override
    public String path() {
        return "/v1/logging";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement body = ReplacementServer.readJson(exchange);
        JsonElement logs = body.isJsonObject() ? body.getAsJsonObject().get("logs") : null;
        int lines = logs != null && logs.isJsonArray() ? logs.getAsJsonArray().size() : 0;
        ReplacementServer.reply(exchange, 200, ReplacementServer.envelope(0, "accepted " + lines + " lines", JsonNull.INSTANCE));
    }
}
