// Stand-in for the outside HTTP engine's client base that AS4ClientSession extends. No request is sent here: it keeps
// the options it is given and answers them, and reads a stored response (headers, body) from a stream, firing the
// header and transfer events.
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HttpClientBase extends SettingsEngine {
    protected ResponseInfo lastResponse;
    protected InputStream responseStream;
    private int authScheme;
    private String user;
    private String password;
    private final List<String[]> headers = new ArrayList<>();

    public HttpClientBase(String name, Object listener, Object diagnostics) {
    }

    // "Name=Value" sets an option, "Name" queries it.
    @Override
    public String config(String setting) {
        return getOrSetOption(new ConfigOption(setting));
    }

    protected String getOrSetOption(ConfigOption option) throws ApiException {
        return super.config(option.isQuery() ? option.name : option.name + "=" + option.value);
    }

    public int getAuthScheme() { return this.authScheme; }

    public void setAuthScheme(int value) { this.authScheme = value; }

    public String getUser() { return this.user; }

    public void setUser(String value) { this.user = value; }

    public String getPassword() { return this.password; }

    public void setPassword(String value) { this.password = value; }

    protected ResponseInfo createResponse(FormData form, RequestEntity entity, int flags, int resource) {
        return new ResponseInfo();
    }

    protected void beginRequest() {
    }

    protected void endRequest() {
    }

    // One line without its CR LF; "" at the end of the stream.
    protected String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    // The response's header block: an optional status line, then "Name: Value" lines.
    protected void applyResponseHeaders(String text) {
        this.headers.clear();
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && !line.startsWith("HTTP/")) {
                this.headers.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        }
    }

    protected void processStatus() {
    }

    protected void processHeaders() {
        for (String[] header : this.headers) {
            fireHeader(header[0], header[1]);
        }
    }

    // The Content-Length header; -1 without one.
    protected long getContentLength() {
        for (String[] header : this.headers) {
            if (header[0].equalsIgnoreCase("Content-Length")) {
                return Long.parseLong(header[1]);
            }
        }
        return -1;
    }

    // Reads the body from responseStream (length bytes, or to its end when -1) and fires it as one transfer.
    protected void receiveContent(long length) {
        byte[] body;
        try {
            body = length < 0 ? this.responseStream.readAllBytes() : this.responseStream.readNBytes((int) length);
        } catch (IOException e) {
            throw new ApiException(e);
        }
        fireStartTransfer(1);
        fireTransfer(1, body.length, 100, body);
        fireEndTransfer(1);
    }

    public void fireHeader(String name, String value) {
    }

    public void fireMessageDetails(String first, String second, String third, String fourth) {
    }

    public void fireMessageData(String first, String second, String third, byte[] data) {
    }

    public void fireConnectionStatus(int code, String description) {
    }

    public void fireDisconnected(int code, String description) {
    }

    public void fireStartTransfer(int direction) {
    }

    public void fireEndTransfer(int direction) {
    }

    public void fireTransfer(int direction, long bytes, int percent, byte[] data) {
    }

    public void fireError(int code, String message) {
    }

    public void fireLog(String level, String message) {
    }

    public void fireCertificateCheck(String encoded, String subject, String issuer, String status, String detail,
            boolean accept) {
    }

    public void fireSignerCheck(String name, String[] values, String type, boolean[] flags) {
    }

    public static class FormData {
    }

    public static class RequestEntity {
    }

    public static class ResponseInfo {
    }

    /** One option: "Name" (a query) or "Name=Value". */
    public static class ConfigOption {
        private final String name;
        private final String value;

        ConfigOption(String setting) {
            int eq = setting.indexOf('=');
            this.name = eq < 0 ? setting.trim() : setting.substring(0, eq).trim();
            this.value = eq < 0 ? null : setting.substring(eq + 1);
        }

        public boolean hasName(String name) {
            return this.name.equalsIgnoreCase(name);
        }

        public boolean isQuery() {
            return this.value == null;
        }

        public String stringValue() {
            return this.value;
        }

        public int intValue() {
            try {
                return Integer.parseInt(this.value.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(e);
            }
        }

        public boolean booleanValue() {
            return Boolean.parseBoolean(this.value.trim());
        }
    }
}
