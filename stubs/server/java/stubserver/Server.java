// Part of the stand-in for the app's backend: the HTTP frame (start/stop, dispatch, replies, images).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server on 127.0.0.1. Every call is {@code POST <base>/<action>/<method>/}; the handler
 * registered for "action/method" answers with a JSON object, or throws {@link ApiError} for an
 * {@code error_code} reply (HTTP 200). Images are served at {@code /img/<id>.jpg}.
 * <p>
 * To add an area: write a class implementing {@link Area} that calls {@link #on} for its paths,
 * and list it in {@link #areas()}.
 */
public class Server {
    public final State state = new State();
    public final Images images;
    public final Shapes shapes;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Every area of the protocol; add yours here. */
    private static Area[] areas() {
        return new Area[] {new AccountArea(), new LogArea(), new SnapArea(), new ReactionArea(), new SocialArea(), new SearchArea(), new NewsArea(), new SnsArea(), new ItemArea(), new BusinessArea()};
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        images = new Images("http://127.0.0.1:" + port() + "/img/");
        shapes = new Shapes(state, images);
        for (Area a : areas()) a.register(this);
        http.createContext("/v2/", this::api);
        http.createContext("/img/", this::image);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port (0 = any free one). */
    public static Server start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for Api.API_PRE, e.g. "http://127.0.0.1:8080/v2/". */
    public String apiBase() {
        return "http://127.0.0.1:" + port() + "/v2/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers the handler of "action/method" (no slashes around it), e.g. "auth/password/update". */
    public void on(String path, Handler h) {
        if (handlers.put(path, h) != null) throw new IllegalStateException("two handlers for " + path);
    }

    /**
     * Serves a path of its own outside the JSON calls, e.g. "/v2/shop/" (web pages) or "/item/"
     * (zips); the handler takes no lock and closes the exchange itself.
     */
    public void context(String prefix, HttpHandler h) {
        http.createContext(prefix, h);
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/v2/".length());
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Handler h = handlers.get(path);
            if (h == null) {
                System.err.println("stubserver: no handler for " + path);
                send(ex, 404, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(this, path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            JsonObject reply;
            try {
                synchronized (state) {
                    reply = h.handle(r);
                }
            } catch (ApiError e) {
                reply = error(e.code);
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** {"error_code": code}: how the app reads a failure. */
    public static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        return o;
    }

    private void image(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            int dot = name.lastIndexOf('.');
            if (dot >= 0) name = name.substring(0, dot);
            byte[] b = images.get(name);
            if (b == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                boolean png = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
                send(ex, 200, png ? "image/png" : "image/jpeg", b);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server s = start(port);
        System.out.println(s.apiBase());
    }
}
