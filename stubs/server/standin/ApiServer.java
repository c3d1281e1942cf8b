/*
 * Stand-in for the app's own backend, which can't be had here: the API that every screen posts to
 * (BaseActivity.postRequest / BaseService through unnamed.HttpTask: "api/..." paths and the order
 * and pay paths order_show_app, pay_center_ali_app, pay_center_wxpay_app), the Aliyun OSS bucket
 * that takes the avatar upload, and the download of a new app release (VersionService).
 * The work happens in memory (see Backend). It is also a billing stand-in: orders stay unpaid, and
 * only a test's own call to markOrderPaid marks one paid.
 *
 * Start: java standin.ApiServer [port [version [description [forced]]]]
 *   (port 0 or none picks a free port; prints its URL; the rest publishes the newest release,
 *   by default the app's own version, so the app is up to date)
 * Point the app at it with -Dapi.base.url=<printed URL>.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The server started last; the static test calls act on it. */
    public static volatile ApiServer current;

    public final Backend backend;
    /** Object store: path ("bucket/key") to content. PUT /oss/bucket/key or /bucket/key, GET the same. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend = new Backend(this::url);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        current = apiServer;
        return apiServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for the app's api.base.url, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Test call: the payment of this order arrived. Returns false for an unknown order. */
    public static boolean markOrderPaid(long orderId) {
        return current.backend.markOrderPaid(orderId);
    }

    /** Test call: publishes the newest release (see Backend.publishRelease). */
    public static void publishRelease(String version, String description, boolean forced) {
        current.backend.publishRelease(version, description, forced);
    }

    /** Test call: the last verification code sent to this mobile number or e-mail address. */
    public static String sentCode(String address) {
        return current.backend.sentCode(address);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String method = exchange.getRequestMethod();
            if (method.equals("POST")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject reply;
                try {
                    JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    reply = backend.handle(path, request);
                } catch (RuntimeException e) {
                    reply = Backend.error(101, "参数错误");
                }
                if (reply == null) {
                    send(exchange, 404, "application/json; charset=utf-8", Backend.error(404, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("GET") && path.startsWith("download/")) {
                sendPaced(exchange, "application/vnd.android.package-archive", backend.releaseFile());
            } else {
                handleObject(exchange, path.startsWith("oss/") ? path.substring(4) : path, method);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Requests are served without checking a signature, whereas OSS rejects unsigned requests to a
     * bucket that is not public.
     */
    private void handleObject(HttpExchange exchange, String key, String method) throws IOException {
        if (key.isEmpty()) {
            send(exchange, 400, "text/plain", "no object key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        switch (method) {
            case "PUT":
                // A Content-MD5 header is not compared with the body here; OSS refuses a PUT whose
                // body does not match it.
                byte[] content = readAll(exchange.getRequestBody());
                objects.put(key, content);
                exchange.getResponseHeaders().add("ETag", "\"" + Backend.md5Hex(content).toUpperCase() + "\"");
                System.out.println("[standin] stored object " + key + " (" + content.length + " bytes)");
                send(exchange, 200, null, new byte[0]);
                break;
            case "GET":
            case "HEAD":
                byte[] stored = objects.get(key);
                if (stored == null) {
                    // A missing object gives a plain-text body here; OSS answers 404 with an XML
                    // error document whose Code is NoSuchKey.
                    send(exchange, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", method.equals("HEAD") ? null : stored);
                }
                break;
            case "DELETE":
                objects.remove(key);
                send(exchange, 204, null, null);
                break;
            default:
                send(exchange, 405, null, null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Sends a file in 8 KB pieces 20 ms apart, as over a slow network link, so a client sees its progress. */
    private static void sendPaced(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = 0; offset < body.length; offset += 8 * 1024) {
                out.write(body, offset, Math.min(8 * 1024, body.length - offset));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            apiServer.backend.publishRelease(args[1], args.length > 2 ? args[2] : "", args.length > 3 && Boolean.parseBoolean(args[3]));
        }
        System.out.println("Stand-in API server for the app's backend: " + apiServer.url());
        System.out.println("Run the app with -Dapi.base.url=" + apiServer.url());
    }
}
