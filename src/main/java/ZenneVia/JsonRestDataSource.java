/*
 * Runs one HTTP request built from procedure parameters and parses the JSON response into a
 * RestRequest. execute sets up the HttpRequest with this object as its listener and runs GET, a
 * multipart upload or another method. onTransfer keeps the start of the body for 404 detection and
 * passes the bytes to a UTF-8 TextWriter that was also created with this object. onCharacters
 * feeds character runs to the RestRequest parser. Errors raised inside callbacks are stored and
 * rethrown by execute once the request finishes. With token pagination, the parsed lastKey value
 * stays available through getLastKey.
 */
package ZenneVia;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class JsonRestDataSource implements RestListener, ResponseListener, ResultListener {
    /**
     * Element-map key that the /json/lastKey path is mapped to; it is resolved once in the static
     * block.
     */
    private static final String lastKeyTag;
    private RestRequest request = null;
    private HttpRequest client = null;
    /**
     * Set by onTransfer when writing response bytes fails, and rethrown by execute after the
     * client is closed.
     */
    private ProcedureException pendingError = null;
    private TextWriter textWriter;
    /**
     * Holds the first part of the response body so that isNotFound can compare it to "Not Found".
     */
    private ResponseBuffer responseBuffer;
    /**
     * When true, a 404 "Not Found" on a non-GET request is reported as a missing row instead of
     * the raw error.
     */
    private final boolean singleRow;
    private String lastKeyValue;

    public JsonRestDataSource() {
        this.responseBuffer = new ResponseBuffer();
        this.singleRow = false;
    }

    public JsonRestDataSource(boolean singleRow) {
        this.responseBuffer = new ResponseBuffer();
        this.singleRow = singleRow;
    }

    @Override
    public void execute(RequestContext params) throws ProcedureException {
        // Replaced on each call, so each execute decodes its response with a fresh writer.
        this.textWriter = new TextWriter("UTF8", this);
        ResponseSettings settings = new ResponseSettings(params.getParameters(), SheetHelper.getHttpSettings(params));
        settings.setContentType("application/json");
        settings.setExpectedStatuses(new int[]{500});
        String accessToken = params.getParameter("accesstoken");
        if (!StringUtils.isNullOrEmpty(accessToken)) {
            // An empty or missing accesstoken adds no Authorization header.
            settings.setAuthorization("Bearer " + accessToken);
        }

        this.client = new HttpRequest(settings);
        this.client.setListener(this);
        String postData = params.getParameter("postdata");
        if (!StringUtils.isNullOrEmpty(postData)) {
            this.client.setBody(postData);
        }

        boolean useTokenPagination = StringUtils.toBoolean(params.getParameter("UseTokenPagination"), false);
        this.request = new RestRequest(params);
        this.client.setFollowRedirects(false);
        this.client.setUseCache(true);
        this.client.setUseGzip(true);
        this.client.setContentType("application/json;charset=UTF-8");
        boolean useVectorItems = StringUtils.toBoolean(params.getParameter("UseVectorItems"), true);
        this.request.setUseVectorItems(useVectorItems);
        if (StringUtils.toBoolean(params.getParameter("isinfo"), false)) {
            this.request.setMode(RestRequest.MODE_INFO);
        }

        // User aggregate pairs come first, and the fixed cells path is added last. It replaces any
        // user entry for the same path.
        Hashtable<String, String> aggregates = this.buildMap(params, "aggregatexpaths", "aggregatenames");
        aggregates.put("/json/rows/cells/linksOutToCells", "LinksOutToCells");
        this.request.setAggregates(aggregates);
        if (!StringUtils.isNullOrEmpty(params.getParameter("subJsonPath"))) {
            this.request.setSubPath(params.getParameter("subJsonPath"));
        }

        // The jsonPath parameter is split on ';' into the set of repeat-element paths.
        String[] paths = StringUtils.split(params.getParameter("jsonPath"), true, ";", true);

        Hashtable map = new Hashtable();
        // The element map is filled only when at least one jsonPath is given. Otherwise an empty
        // map is passed and lastKey is not mapped even with pagination on.
        if (paths.length > 0) {
            map = this.buildMap(params, "elementmap:path", "elementmap:name");
            if (useTokenPagination) {
                map.put("/json/lastKey", lastKeyTag);
            }
        }

        boolean getAllRepeatElementTags = StringUtils.toBoolean(params.getParameter("GetAllRepeatElementTags"), true);
        this.request.setElementMap(map, StringUtils.toSet(paths), getAllRepeatElementTags);
        String method = params.getParameter("requesttype");
        boolean applyRequest = true;
        // A missing requesttype defaults to GET.
        if (method == null || StringUtils.equalsIgnoreCase(method, "GET")) {
            try {
                this.client.execute("GET");
            } catch (ProcedureException e) {
                // A 404 whose body reads "Not Found" is swallowed unless UseIdAsTableName is true.
                // The response is then left unparsed, so the result stays empty instead of
                // failing.
                if (!StringUtils.toBoolean(params.getParameter("UseIdAsTableName"), false) && this.isNotFound()) {
                    applyRequest = false;
                } else {
                    throw e;
                }
            } finally {
                // The client is closed on every path, including when the exception is rethrown.
                this.client.close();
            }
        } else if (StringUtils.equalsIgnoreCase(method, "FileUpload")) {
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            String contentName = params.getParameter("Name");
            String filePath = params.getParameter("FilePath");
            InputStream fileStream = (InputStream)params.getAttribute("stream:Content");
            boolean hasFilePath = !StringUtils.isNullOrEmpty(filePath);
            boolean hasFileStream = fileStream != null;
            // Exactly one of FilePath and the Content stream must be present. Both or neither fail
            // with the configuration error below.
            if (!(hasFilePath && hasFileStream) && (hasFilePath || hasFileStream)) {
                if (!StringUtils.isNullOrEmpty(filePath)) {
                    multipartBuilder.withFile(filePath).addPart("file", contentName);
                } else if (fileStream != null) {
                    multipartBuilder.withStream(fileStream).addPart("file", contentName);
                }

                try {
                    multipartBuilder.build(settings);
                    this.client.send();
                } finally {
                    this.client.close();
                }
            } else {
                throw ErrorFactory.create("Invalid configuration for executing the stored procedure. Either the '{0}' parameter or the '{1}' parameter (only one of them) must be specified.", new Object[]{"FilePath", "Content"});
            }
        } else {
            try {
                this.client.execute(method);
            } catch (ProcedureException e) {
                // Other failures, and not-found when singleRow is false, propagate unchanged.
                if (!this.isNotFound() || !this.singleRow) {
                    throw e;
                }

                throw ErrorFactory.wrap(e, "A row with that key was not found");
            } finally {
                this.client.close();
            }
        }

        // A stored callback error takes precedence, and the response is then not processed.
        if (this.pendingError != null) {
            throw this.pendingError;
        } else {
            if (applyRequest) {
                this.request.process();
            }

            if (useTokenPagination) {
                // Only the first collected lastKey value is kept. If none was parsed, the previous
                // lastKeyValue stays.
                Vector tag = (Vector) this.request.getElements().get(lastKeyTag);
                if (tag != null) {
                    this.lastKeyValue = (String) tag.get(0);
                }
            }

        }
    }

    /**
     * Both conditions are needed: status 404 and a buffered body equal to "Not Found", ignoring
     * case.
     */
    private boolean isNotFound() throws ProcedureException {
        String errorMessage = this.responseBuffer.getText();
        return this.client.getStatusCode() == 404 && StringUtils.equalsIgnoreCase(errorMessage, "Not Found");
    }

    /**
     * Pairs the i-th value of keyName with the i-th value of valueName. For a repeated key, the
     * later pair overwrites the earlier.
     */
    private Hashtable buildMap(RequestContext params, String keyName, String valueName) throws ProcedureException {
        Hashtable map = new Hashtable();

        for(int i = 0; i < params.count(keyName); ++i) {
            map.put(params.getValue(keyName, i), params.getValue(valueName, i));
        }

        return map;
    }

    /**
     * Null until an execute with UseTokenPagination has parsed a lastKey value.
     */
    public String getLastKey() {
        return this.lastKeyValue;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * This and the other empty callbacks ignore their events. Only onTransfer and onCharacters
     * take part in a request.
     */
    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onLog(String message, int logLevel, String logType) {
    }

    @Override
    public void onStatus(int statusCode, String description) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onConnectionStatus(int statusCode, String description) {
    }

    @Override
    public void onHeader(String field, String value) {
    }

    @Override
    public void onNotice(int code, String message, String detail) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    @Override
    public void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onStatusLine(String httpVersion, int statusCode, String description) {
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        // Only direction 1 is handled; other directions are ignored.
        if (direction == 1) {
            try {
                // The check happens before appending, so the buffer can go past 1024. For example,
                // 1000 buffered bytes plus a 500-byte chunk gives 1500, after which appending
                // stops.
                if (this.responseBuffer.size() < 1024) {
                    this.responseBuffer.append(text);
                }

                this.textWriter.write(text, 0, text.length);
            } catch (Exception e) {
                // Stored rather than thrown, so execute can raise it after the client has finished
                // and closed.
                this.pendingError = SqlExceptions.wrap(e);
            }
        }

    }

    @Override
    public void onCharacters(char[] text, int position, int count) throws Exception {
        this.request.parse(text, position, count);
    }

    static {
        lastKeyTag = StringUtils.resolveKey("LastKey");
    }
}
