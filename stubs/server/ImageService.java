// Stand-in for the maker's image host: the icons and photos under stubs/server/images, as files.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GET images/{path}: the PNG file server/images/{path} of the class path (material icons
 * images/{materialPath}/{marker|icon|route}/..., event photos images/events/..., place photos images/pois/...); HTTP 404 when
 * there is none.
 */
public class ImageService implements ReplacementServer.Service {

    @Override
    public String path() {
        return "/images/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = null;
        if (!path.contains("..")) {
            try (InputStream in = ImageService.class.getClassLoader().getResourceAsStream("server" + path)) {
                if (in != null) bytes = in.readAllBytes();
            }
        }
        if (bytes == null) {
            ReplacementServer.reply(exchange, 404, MapDataService.error(404, "no such image: " + path));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
