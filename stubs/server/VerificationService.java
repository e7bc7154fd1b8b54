// Stand-in for the maker's licence verification service: it always refuses and never issues a token.
package server;

import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * POST v1/sdk/verification {appId, packageName, secret, sha1}: refused with code 40300 and no
 * result, whatever the request holds.
 */
public class VerificationService implements ReplacementServer.Service {

    public static final int REFUSED = 40300;

    @Override
    public String path() {
        return "/v1/sdk/verification";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ReplacementServer.readJson(exchange);
        ReplacementServer.reply(exchange, 200, ReplacementServer.envelope(REFUSED, "licence not verified", JsonNull.INSTANCE));
    }
}
