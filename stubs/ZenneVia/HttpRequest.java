// Stand-in for the outside HTTP engine's request object; it hands on to the JDK's java.net.http.HttpClient.
package ZenneVia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends the request its ResponseSettings describe, reports the response through RestListener
 * events, and turns an error status into a ProcedureException through ResponseHandler.
 */
public class HttpRequest {
    private static final java.net.http.HttpClient FOLLOWING = java.net.http.HttpClient.newBuilder()
            .followRedirects(java.net.http.HttpClient.Redirect.NORMAL).build();
    private static final java.net.http.HttpClient NOT_FOLLOWING = java.net.http.HttpClient.newBuilder()
            .followRedirects(java.net.http.HttpClient.Redirect.NEVER).build();
    // The body is reported to the listener in chunks of this size.
    private static final int CHUNK = 8192;

    private final ResponseSettings settings;
    private RestListener listener = null;
    private String body = null;
    private String contentType = null;
    private boolean followRedirects = true;
    private boolean useCache = true;
    private boolean useGzip = false;
    private int statusCode = 0;
    private byte[] responseBody = new byte[0];

    public HttpRequest(ResponseSettings settings) {
        this.settings = settings;
    }

    public void setListener(RestListener listener) {
        this.listener = listener;
    }

    // A text body, sent with this request's content type (else the settings').
    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    // Without the cache, the request asks every cache on the way for a fresh response.
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    // Asks for a gzip-compressed response and decompresses it.
    public void setUseGzip(boolean useGzip) {
        this.useGzip = useGzip;
    }

    // Sends the request as POST when it has a body, else as GET.
    public void send() throws ProcedureException {
        execute(body != null || settings.getContent() != null ? "POST" : "GET");
    }

    public void execute(String method) throws ProcedureException {
        String verb = method == null ? "GET" : method.toUpperCase(Locale.ROOT);
        byte[] payload = null;
        String type = null;
        if (body != null) {
            payload = body.getBytes(StandardCharsets.UTF_8);
            type = contentType != null ? contentType : settings.getContentType();
        } else if (settings.getContent() != null) {
            payload = settings.getContent();
            type = settings.getContentType();
        }
        java.net.http.HttpRequest.Builder builder;
        try {
            builder = java.net.http.HttpRequest.newBuilder(URI.create(settings.getUrl()));
        } catch (RuntimeException e) {
            throw ErrorFactory.create("Invalid request URL: {0}.", settings.getUrl());
        }
        if (settings.getTimeout() > 0) {
            builder.timeout(Duration.ofSeconds(settings.getTimeout()));
        }
        if (settings.getAuthorization() != null) {
            builder.header("Authorization", settings.getAuthorization());
        }
        if (payload != null && type != null) {
            builder.header("Content-Type", type);
        }
        if (useGzip) {
            builder.header("Accept-Encoding", "gzip");
        }
        if (!useCache) {
            builder.header("Cache-Control", "no-cache");
        }
        builder.method(verb, payload == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                : java.net.http.HttpRequest.BodyPublishers.ofByteArray(payload));

        HttpResponse<byte[]> response;
        try {
            java.net.http.HttpClient client = followRedirects ? FOLLOWING : NOT_FOLLOWING;
            response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(-1, String.valueOf(e.getMessage()));
            }
            throw ErrorFactory.wrap(e, "The request to " + settings.getUrl() + " failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ErrorFactory.wrap(e, "The request to " + settings.getUrl() + " was interrupted.");
        }

        statusCode = response.statusCode();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
            if (!header.getValue().isEmpty() && !header.getKey().startsWith(":")) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
        }
        byte[] data = response.body() == null ? new byte[0] : response.body();
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            } catch (IOException e) {
                throw ErrorFactory.wrap(e, "The compressed response could not be read: " + e);
            }
        }
        report(response, headers, data);

        if (!settings.isExpectedStatus(statusCode)) {
            responseBody = data;
            ResponseHandler handler = new ResponseHandler(headers.get("content-type"), settings);
            handler.setResponse(statusCode, headers, null);
            throw handler.responseException(data);
        }
        if (settings.getOutputStream() != null) {
            try {
                settings.getOutputStream().write(data);
                settings.getOutputStream().flush();
            } catch (IOException e) {
                throw SqlExceptions.wrap(e);
            }
            responseBody = new byte[0];
        } else {
            responseBody = data;
        }
    }

    private void report(HttpResponse<byte[]> response, Hashtable<String, String> headers, byte[] data) {
        if (listener == null) {
            return;
        }
        String version = response.version() == java.net.http.HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1";
        listener.onStatusLine(version, statusCode, "");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            listener.onHeader(header.getKey(), header.getValue());
        }
        if (statusCode >= 300 && statusCode < 400 && headers.containsKey("location")) {
            listener.onRedirect(headers.get("location"), new boolean[] {followRedirects});
        }
        listener.onStartTransfer(1);
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int length = Math.min(CHUNK, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            listener.onTransfer(1, offset + length, (int) ((offset + length) * 100L / data.length), chunk);
        }
        listener.onEndTransfer(1);
    }

    public int getStatusCode() {
        return statusCode;
    }

    // The body of the last response (empty when it went to the settings' output stream).
    public byte[] getResponseBody() {
        return responseBody;
    }

    // Forgets the body and the last response, so the request can be sent again.
    public void close() {
        body = null;
        responseBody = new byte[0];
    }
}
