// Stand-in for the app's HTTP API server (shared/API.md), which cannot be had: the HTTP side,
// serving every endpoint under /apis/ on 127.0.0.1 from the in-memory Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server the app's {@code BaseUrl.BASE_URL} points at: POST form-encoded (multipart for
 * {@code post/add} and {@code post/edit}) requests answered with JSON and HTTP 200, and GET
 * {@code /apis/uploads/<name>} for uploaded images.
 */
public class StubServer {

    private static final String PREFIX = "/apis/";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;

    private StubServer(HttpServer server, Store store) {
        mServer = server;
        mStore = store;
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Starts on 127.0.0.1 (port 0: any free port) with the staff content of the seed file. */
    public static StubServer start(int port, String seedPath) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Store store;
        try {
            store = new Store(seedPath, "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX);
        } catch (Exception e) {
            server.stop(0);
            throw new IOException("cannot read seed " + seedPath + ": " + e.getMessage(), e);
        }
        final StubServer stub = new StubServer(server, store);
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.serve(exchange);
            }
        });
        server.setExecutor(stub.mExecutor);
        server.start();
        return stub;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The clock read for "today" and for every time the server writes (default: system UTC). */
    public void setClock(Clock clock) {
        mStore.setClock(clock);
    }

    /** How many listens trackAudio recorded for this audio. */
    public int listens(String audioId) {
        return mStore.listens(audioId);
    }

    /** The password last "mailed" by forgotPassword to this email, or null. */
    public String mailedPassword(String email) {
        return mStore.mailedPassword(email);
    }

    /** Args: port (default 8080), seed path (default stubs/seed.json). */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Stub server running at " + stub.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("uploads/")) {
                byte[] image = mStore.image(path.substring("uploads/".length()));
                if (image == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, image);
                }
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            JSONObject reply;
            try {
                reply = mStore.handle(path, fields, files, exchange.getRequestHeaders().getFirst("Id"),
                        exchange.getRequestHeaders().getFirst("User-Token"));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new JSONObject().put("status", 500).put("success", 0).put("message", "" + e);
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> fields) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Splits a multipart/form-data body into fields and file parts; a file part's file name is
     * also kept as the field of the same name. The body is read as ISO-8859-1, byte for byte.
     */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim();
        boundary = boundary.replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) continue;
            if (fileName == null) {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else if (bytes.length > 0) {
                files.put(name, bytes);
                fields.put(name, fileName);
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }
}
