// Stand-in for the Smartsheet API 2.0, for tests and local runs: an HTTP server on 127.0.0.1 serving /2.0/
// from in-memory data that only its own endpoints create. It accepts one Bearer token, owned by one user.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import static standin.Store.*;

public class SmartsheetApiServer {
    private final Store st;
    private HttpServer http;
    private ExecutorService pool;
    private String token;

    public SmartsheetApiServer(String email, String name) { st = new Store(email, name); }

    public SmartsheetApiServer() { this("user@example.com", "Example User"); }

    /** Starts on 127.0.0.1:port (0 = any free port), accepting only "Bearer token"; returns the bound port. */
    public int start(int port, String token) throws IOException {
        this.token = token;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool = Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdown();
    }

    // args: port token [email] [name]
    public static void main(String[] a) throws IOException {
        if (a.length < 2) {
            System.err.println("usage: SmartsheetApiServer <port|0> <token> [email] [name]");
            System.exit(2);
        }
        SmartsheetApiServer s = a.length > 2 ? new SmartsheetApiServer(a[2], a.length > 3 ? a[3] : a[2]) : new SmartsheetApiServer();
        int port = s.start(Integer.parseInt(a[0]), a[1]);
        System.out.println("Smartsheet API stand-in on http://127.0.0.1:" + port + "/2.0/");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/files/")) {
                byte[][] f = new byte[1][];
                synchronized (st) { type = st.download(path.substring(7), r.q("key"), f); }
                out = f[0];
            } else {
                if (!path.startsWith("/2.0/")) throw notFound();
                // resource names are matched in any case, as the API does ("Sheets/{id}" is "sheets/{id}")
                r.seg = path.substring(5).replaceAll("/$", "").toLowerCase(Locale.ROOT).split("/");
                JsonNode res;
                if (r.seg.length == 1 && r.seg[0].equals("token")) {
                    synchronized (st) { res = st.oauth(r, token); }
                } else {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (auth == null || auth.isBlank()) throw new ApiError(401, 1001, "An Access Token is required.");
                    if (!auth.equals("Bearer " + token)) throw new ApiError(401, 1002, "Your Access Token is invalid.");
                    synchronized (st) { res = st.route(r); }
                }
                out = M.writeValueAsBytes(res);
            }
        } catch (ApiError e) {
            status = e.status;
            out = M.writeValueAsBytes(error(e.code, e.getMessage()));
        } catch (Exception e) {
            status = 500;
            out = M.writeValueAsBytes(error(4000, "An unexpected error has occurred. " + e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode o = M.createObjectNode();
        o.put("errorCode", code).put("message", message).put("refId", Long.toString(System.nanoTime(), 36));
        return o;
    }

    /** One request: method, path segments, query, body, and the ids matched by the last at(). */
    static final class Req {
        final String method, base, ctype, disposition;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        String[] seg;
        final long[] ids = new long[4];
        final String[] strs = new String[2];

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            ctype = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            disposition = ex.getRequestHeaders().getFirst("Content-Disposition");
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            if (ctype.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
        }

        private void parseForm(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        /** True when the method and path match pat: '*' takes a numeric id, '$' any text. */
        boolean at(String m, String pat) {
            String[] p = pat.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            int n = 0, k = 0;
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    try { ids[n++] = Long.parseLong(seg[i]); } catch (NumberFormatException e) { return false; }
                } else if (p[i].equals("$")) strs[k++] = dec(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            return true;
        }

        long id(int i) { return ids[i]; }
        String q(String k) { return query.get(k); }
        int qi(String k, int d) {
            String v = q(k);
            try { return v == null || v.isBlank() ? d : Integer.parseInt(v.trim()); }
            catch (NumberFormatException e) { throw new ApiError(400, 1018, "The value " + v + " was not valid for the parameter " + k + "."); }
        }
        boolean qb(String k) { return "true".equalsIgnoreCase(q(k)); }

        Set<String> include() {
            Set<String> s = new HashSet<>();
            for (String v : Objects.toString(q("include"), "").split(",")) s.add(v.trim().toLowerCase());
            return s;
        }

        JsonNode json() {
            if (body.length == 0) throw new ApiError(400, 1024, "The HTTP request body is required for this Method.");
            try { return M.readTree(body); }
            catch (IOException e) { throw new ApiError(400, 1008, "Unable to parse request. The following error occurred: " + e.getMessage()); }
        }
    }

    /** The API's error: HTTP status, Smartsheet errorCode and message. */
    static final class ApiError extends RuntimeException {
        final int status, code;
        ApiError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }
}
