// Stand-in for the maker's servers (positioning, logging, licence verification, ...): one small HTTP server on 127.0.0.1.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

/**
 * Serves, on {@link #BASE_URL}, every {@link Service} class of this package (found on the class
 * path, so a new service is one new class here) with the data of {@code server/data.json}.
 */
public final class ReplacementServer {

    public static final int PORT = 18480;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    public static final Gson GSON = new Gson();

    private static HttpServer server;
    private static JsonObject data;

    /**
     * One service: the requests under {@link #path()} (e.g. "/v1/logging") go to its handle method.
     * Implementations need a public no-argument constructor.
     */
    public interface Service extends HttpHandler {
        String path();
    }

    private ReplacementServer() {
    }

    /**
     * Starts the server once; later calls do nothing. When the port is already taken (a server
     * started from another class loader of this JVM), that server is used.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            for (String name : serviceClassNames()) {
                Class<?> type = Class.forName("server." + name, true, ReplacementServer.class.getClassLoader());
                if (Service.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    Service service = (Service) type.getDeclaredConstructor().newInstance();
                    created.createContext(service.path(), service);
                }
            }
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }));
            // the dispatcher thread takes the daemon flag of the thread that starts the server
            Thread starter = new Thread(created::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = created;
        } catch (BindException e) {
            server = null;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server: " + e, e);
        }
    }

    /**
     * The parsed {@code server/data.json}: "venues", "buildings" (each with its "floors") and
     * "radioMap" (Wi-Fi reference points: "floorId", "lat", "lon", "rssi" by BSSID).
     */
    public static synchronized JsonObject data() {
        if (data == null) {
            try (InputStream in = ReplacementServer.class.getClassLoader().getResourceAsStream("server/data.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /**
     * The request body as JSON (JsonNull when empty).
     */
    public static JsonElement readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers with the body as JSON.
     */
    public static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * True when the request carries a token (the SDK's Authorization header).
     */
    public static boolean authorised(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        return token != null && !token.isEmpty();
    }

    /**
     * The envelope the map SDK reads: {message, code, result}.
     */
    public static JsonObject envelope(int code, String message, JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", message);
        envelope.addProperty("code", code);
        envelope.add("result", result);
        return envelope;
    }

    private static TreeSet<String> serviceClassNames() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = ReplacementServer.class.getClassLoader().getResources("server");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                String[] files = new File(root.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    addClassName(names, file);
                }
            } else if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith("server/") && entry.indexOf('/', 7) < 0) {
                        addClassName(names, entry.substring(7));
                    }
                }
            }
        }
        return names;
    }

    private static void addClassName(TreeSet<String> names, String file) {
        if (file.endsWith(".class") && !file.contains("$")) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }
}
