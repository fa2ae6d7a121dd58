package ZenneVia;

import java.util.Hashtable;
import java.util.Vector;

public class ResponseHandler {

  private String charset = "utf-8";
  protected Vector<String> keys;
  protected Vector<String> fallbackKeys;
  protected Vector<ResponseItem> items;
  private XmlDocument xmlDocument = null;
  protected JsonDocument jsonDocument = null;
  private String errorCode = null;
  protected final StringBuilder message = new StringBuilder();
  private SqlMessage.Builder messageBuilder = null;
  // These are here to prevent adding the same text to the message more than once
  Vector<String> seen = new Vector<String>();
  private boolean collectAll = false;
  protected int statusCode = 0;
  protected Hashtable headers = null;
  protected String reason = null;

  /**
   * Builds a ResponseHandler.
   *
   * @param contentType Content-Type from transport headers (may be null)
   * @param settings    The settings that supply the keys, fallback keys and items.
   * @throws ProcedureException If the settings cannot be loaded.
   */
  public ResponseHandler(final String contentType, final ResponseSettings settings) throws ProcedureException {
    // The order matters: the charset must be known before the documents are created, because their
    // "Charset=" config is read from it when they are built.
    parseContentType(contentType);
    loadSettings(settings);
  }

  /**
   * Parse the content type to determine the charset and set the document parsers.
   *
   * @param contentType The Content-Type from transport headers
   */
  protected void parseContentType(final String contentType) {
    if (!StringUtils.isBlank(contentType)) {
      final String[] parts = StringUtils.split(contentType, true, ";");
      String foundCharset = null;
      for (int idx = 0; idx < parts.length; idx++) {
        if (parts[idx].startsWith("charset")) {
          final String[] pair = StringUtils.split(parts[idx], true, "=");
          if (pair.length == 2) {
            foundCharset = pair[1];
          }
        }
      }
      // You can get things like ; charset= ...
      if (!StringUtils.isBlank(foundCharset)) {
        // This has to happen before createJsonDocument or createXmlDocument below, or the
        // documents would keep the utf-8 default.
        charset = foundCharset;
      }
      final String mediaType = StringUtils.getMediaType(contentType);
      // "json" is tested first, so at most one document exists. With neither, parseBody returns
      // null and no item is matched.
      if (mediaType.indexOf("json") > -1) {
        jsonDocument = createJsonDocument();
      } else if (mediaType.indexOf("xml") > -1) {
        xmlDocument = createXmlDocument();
      }
    }
  }

  protected JsonDocument createJsonDocument() {
    JsonDocument document = new JsonDocument();
    document.setLenient(true);
    document.setConfig("CacheContent=False");
    document.setConfig("Charset=" + charset);
    return document;
  }

  protected XmlDocument createXmlDocument() {
    XmlDocument document = new XmlDocument();
    document.setLenient(true);
    document.setConfig("CacheContent=False");
    document.setConfig("Charset=" + charset);
    return document;
  }

  /**
   * Sets a partially-populated SqlMessage.Builder that is used once
   * for the next message that gets built.
   *
   * @param builder The partially-populated SqlMessage.Builder
   */
  public void setMessageBuilder(SqlMessage.Builder builder) {
    messageBuilder = builder;
  }

  /**
   * Returns the parsed message.
   */
  public String getMessage() {
    return message.toString();
  }

  /**
   * Stores the HTTP status code, headers and reason of the response.
   */
  public void setResponse(final int statusCode, final Hashtable headers, final String reason) {
    this.statusCode = statusCode;
    this.headers = headers;
    this.reason = reason;
  }

  protected SqlMessage.Builder messageBuilder() {
    SqlMessage.Builder builder;
    // A builder given to setMessageBuilder is used exactly once and then dropped. Later calls get
    // a fresh builder with source HTTP.
    if (messageBuilder != null) {
      builder = messageBuilder;
      messageBuilder = null;
    } else {
      builder = new SqlMessage.Builder()
          .source(ErrorSource.HTTP);
    }
    return builder;
  }

  /**
   * @param body   The response body
   * @param offset The offset of the body in the array
   * @param len    The body length
   * @return A ProcedureException or null if no exception was indicated
   */
  public ProcedureException buildException(final byte[] body, final int offset, final int len) {
    // The message and seen list are not cleared here, so text from earlier parses on this handler
    // stays in front of or ahead of new text.
    final ResponseItem item = parseBody(body, offset, len);
    if (item == null) {
      return null;
    }
    // With no key found, the code param is "".
    final String code = StringUtils.defaultIfNull(errorCode, "");
    final ProcedureException ex = SqlExceptions.create(
        messageBuilder().message(message.toString())
            .addParam("exception.code", code)
            .build());
    SqlExceptions.setResponseItem(ex, item);
    return ex;
  }

  /**
   * @param body   The response body
   * @param offset The offset of the body in the array
   * @param len    The body length
   * @return The ResponseItem or null if no match
   */
  public ResponseItem parseBody(final byte[] body, final int offset, final int len) {
    try {
      final String responseBody = StringUtils.decode(body, offset, len, charset);
      if (jsonDocument != null) {
        jsonDocument.parse(responseBody);
      } else if (xmlDocument != null) {
        xmlDocument.parse(responseBody);
      } else {
        return null;
      }
      return extractItems();
    } catch (Exception ex) {
      // Any failure in decoding or parsing counts as "no match". buildException then returns null,
      // and responseException falls back to the status checks.
      return null;
    }
  }

  /**
   * @param statusCode The HTTP status code
   * @param message    The message text
   * @param cause      The cause
   * @return A ProcedureException for the given status
   */
  private ProcedureException statusError(final int statusCode, final String message, final Exception cause) {
    return SqlExceptions.wrap(cause, messageBuilder()
        .code(HttpStatusMapper.toErrorCode(statusCode, 0))
        .addParam("http.status_code", "" + statusCode)
        .addParam("exception.code", statusCode + "")
        .message(message)
        .build());
  }

  /**
   * @param statusCode The HTTP status code
   * @param cause      The cause
   * @return A ProcedureException appropriate to the given status or null
   */
  public ProcedureException statusException(final int statusCode, final Exception cause) {
    ProcedureException ex = null;
    // Only 429, 502, 503, 504 and 524 produce an exception here; every other status returns null.
    if (statusCode == 429) {
      ex = statusError(statusCode, "HTTP 429: Too many requests", cause);
    } else if (statusCode == 502) {
      ex = statusError(statusCode, "HTTP 502: Bad Gateway", cause);
    } else if (statusCode == 503) {
      ex = statusError(statusCode, "HTTP 503: Service Unavailable", cause);
    } else if (statusCode == 504) {
      ex = statusError(statusCode, "HTTP 504: Gateway Timeout", cause);
    } else if (statusCode == 524) {
      ex = statusError(statusCode, "HTTP 524: A Timeout Occurred", cause);
    }
    return ex;
  }

  /**
   * If possible, parses the Retry-After header and puts the value in milliseconds into the exception.
   *
   * @param cause   The cause, which may be anything, but we only operate on ProcedureException
   * @param headers The response headers
   */
  public static void applyRetryAfter(final Exception cause, final Hashtable headers) {
    // An existing non-negative retry-after on the exception is kept. A header value is only
    // applied when it is positive. The value is in milliseconds, as produced by parseRetryAfter.
    if (cause instanceof ProcedureException && SqlExceptions.getRetryAfter((ProcedureException) cause) < 0) {
      final int retryAfter = retryAfterSeconds(headers);
      if (retryAfter > 0) {
        SqlExceptions.setRetryAfter(((ProcedureException) cause), retryAfter);
      }
    }
  }

  /**
   * @param headers The response headers
   * @return The value of Retry-After in milliseconds or negative if not found
   */
  public static int retryAfterSeconds(final Hashtable headers) {
    if (headers == null) {
      return -1;
    } else {
      // Only the lowercase "retry-after" entry is looked up.
      return parseRetryAfter((String) headers.get("retry-after"));
    }
  }

  /**
   * @param retryAfter The Retry-After header value
   * @return The value of Retry-After in milliseconds or negative if not found or invalid or max exceeded
   */
  public static int parseRetryAfter(final String retryAfter) {
    String retry = StringUtils.trim(retryAfter);
    int result = -1;
    if (StringUtils.isBlank(retry)) {
      return result;
    }
    boolean seconds = true;
    for (int idx = 0; idx < retry.length(); idx++) {
      // Only an unsigned ASCII digit string counts as seconds. "-5" or "1.5" goes straight to the
      // date parse, which fails for them and gives -1.
      if (retry.charAt(idx) < '0' || retry.charAt(idx) > '9') {
        seconds = false;
        break;
      }
    }
    // "0" parses to 0, fails the > 0 test and falls through to the date parse, so it ends as -1. A
    // digit string too long for an int throws and takes the same path.
    if (seconds) {
      try {
        result = StringUtils.parseInt(retry);
        if (result > 0) {
          // Values up to 2147483 seconds are accepted because 2147483 * 1000 = 2147483000 still
          // fits in an int, while 2147484 * 1000 would overflow. For example, "120" becomes 120000
          // ms.
          return result <= 2147483 ? result * 1000 : -1;
        }
      } catch (Exception ex) {
        // We'll try it as a date now
      }
    }
    try {
      long expire = DateParser
          .parse(retry, "EEE, dd MMM yyyy HH:mm:ss 'GMT'", true, true)
          .getMillis();
      long now = DateParser.now().getMillis();
      if (expire <= now) {
        // We can only sleep in the future
        return -1;
      }
      long value = expire - now;
      // A future date more than Integer.MAX_VALUE ms away (about 24.8 days) gives -1 rather than a
      // truncated cast.
      if (value > Integer.MAX_VALUE) {
        return -1;
      }
      result = (int) value;
    } catch (Exception ex) {
      // Not a value we can parse
      return -1;
    }
    return result;
  }

  private ResponseItem extractItems() {
    if (jsonDocument != null) {
      return extractJson();
    } else if (xmlDocument != null) {
      return extractXml();
    }
    return null;
  }

  protected ResponseItem extractJson() {
    // Search for matches in the items
    ResponseItem item = null;
    for (int idx = 0; idx < items.size(); idx++) {
      ResponseItem candidate = items.get(idx);
      if (jsonDocument.hasPath(candidate.getKey())) {
        // The path exists, so see if we have a match
        jsonDocument.setPath(candidate.getKey());
        if (candidate.matches(StringUtils.unquote(jsonDocument.getValue(), true))) {
          // Set the found item, but continue to look for keys and fallbackKeys
          item = candidate;
          // The first matching item in list order wins. The key and fallback-key scans below still
          // run after it to build the message.
          break;
        }
      }
    }
    // Look for the preferred keys that contain short error/status text
    for (int idx = 0; idx < keys.size(); idx++) {
      String key = keys.get(idx);
      if (jsonDocument.hasPath(key)) {
        jsonDocument.setPath(key);
        // Sometimes an object returns as a leaf...
        final String content = (jsonDocument.getType() == JsonDocument.TYPE_OBJECT)
            ? null : StringUtils.unquote(jsonDocument.getValue(), true);
        if (!StringUtils.isBlank(content)) {
          // Every key that is found is put at the front, so with keys A then B both present the
          // message starts "[B] [A] ". errorCode ends up as the last key found.
          if (message.length() > 0) {
            this.message.insert(0, "[" + content + "] ");
          } else {
            this.message.append("[" + content + "] ");
          }
          errorCode = content;
        }
      }
    }
    // Look for detailed text in fallbackKeys
    for (int idx = 0; idx < fallbackKeys.size(); idx++) {
      String key = fallbackKeys.get(idx);
      if (jsonDocument.hasPath(key)) {
        jsonDocument.setPath(key);
        String text = StringUtils.unquote(jsonDocument.getValue(), true);
        if (StringUtils.isBlank(text)) {
          // It might be null or "". Failing that, we'll take the values
          // under the current JSON node.
          text = (collectAll)
              ? collectJsonValues(jsonDocument) : findJsonValue(jsonDocument);
        }
        if (!StringUtils.isBlank(text)) {
          // Since there are mulitple possible paths that might point to the message
          // avoid accidentally reporting the same message more than once.
          if (!seen.contains(text)) {
            // Adds a sentence end only when missing, so "Not found" becomes "Not found. ".
            this.message.append(text + ((text.endsWith(".")) ? " " : ". "));
            seen.add(text);
          }
        }
      }
    }
    return item;
  }

  private static String findJsonValue(JsonDocument jdoc) {
    String value = null;
    final String base = jdoc.getPath();
    final int dim = jdoc.getCount();
    for (int idx = 0; idx < dim; idx++) {
      // Child selectors are 1-based, giving base + "/[1]" for the first child.
      jdoc.setPath(base + "/[" + (idx + 1) + "]");
      if (!StringUtils.isBlank(jdoc.getValue())) {
        value = jdoc.getValue();
      } else {
        // Recurse...
        value = findJsonValue(jdoc);
      }
      if (!StringUtils.isBlank(value)) {
        break;
      }
    }
    /* Restore the selected item.
     * We might consider leaving the path set to whatever
     * item we return, but that would make fetching the
     * the Json Type awkward.
     */
    jdoc.setPath(base);
    return value;
  }

  private static String collectJsonValues(JsonDocument jdoc) {
    StringBuilder sb = new StringBuilder();
    final String base = jdoc.getPath();
    final int dim = jdoc.getCount();
    for (int idx = 0; idx < dim; idx++) {
      jdoc.setPath(base + "/[" + (idx + 1) + "]");
      if (!StringUtils.isBlank(jdoc.getValue())) {
        sb.append(jdoc.getValue()).append(" ");
      } else {
        // Recurse...
        sb.append(collectJsonValues(jdoc));
      }
    }
    /* Restore the selected item.
     * We might consider leaving the path set to whatever
     * item we return, but that would make fetching the
     * the Json Type awkward.
     */
    jdoc.setPath(base);
    return sb.toString();
  }

  private ResponseItem extractXml() {
    // Search for matches in the items
    ResponseItem item = null;
    for (int idx = 0; idx < items.size(); idx++) {
      ResponseItem candidate = items.get(idx);
      if (xmlDocument.hasPath(candidate.getKey())) {
        // The path exists, so see if we have a match
        xmlDocument.setPath(candidate.getKey());
        if (candidate.matches(StringUtils.unquote(xmlDocument.getText(), true))) {
          // Set the found item, but continue to look for keys and fallbackKeys
          item = candidate;
          break;
        }
      }
    }
    // Look for the preferred keys that contain short error/status text
    for (int idx = 0; idx < keys.size(); idx++) {
      String key = keys.get(idx);
      String xpath = key;
      String attribute = null;
      // The key is split at the first '@': "error@code" reads attribute "code" of "error". A
      // trailing '@' keeps the whole key as the path.
      if (key.indexOf('@') > -1 && key.indexOf('@') < key.length() - 1) {
        xpath = key.substring(0, key.indexOf('@'));
        attribute = key.substring(key.indexOf('@') + 1);
      }
      if (xmlDocument.hasPath(xpath)) {
        xmlDocument.setPath(xpath);
        String content = "";
        if (attribute != null) {
          content = StringUtils.cleanValue(xmlDocument.getAttribute(attribute));
        } else {
          content = StringUtils.cleanValue(xmlDocument.getText());
        }
        if (!StringUtils.isBlank(content)) {
          if (message.length() > 0) {
            this.message.insert(0, "[" + content + "] ");
          } else {
            this.message.append("[" + content + "] ");
          }
          errorCode = content;
        }
      }
    }
    // Look for detailed text in fallbackKeys
    for (int idx = 0; idx < fallbackKeys.size(); idx++) {
      String key = fallbackKeys.get(idx);
      if (key != null) {
        String xpath = key;
        String attribute = null;
        if (key.indexOf('@') > -1 && key.indexOf('@') < key.length() - 1) {
          xpath = key.substring(0, key.indexOf('@'));
          attribute = key.substring(key.indexOf('@') + 1);
        }
        if (xmlDocument.hasPath(xpath)) {
          xmlDocument.setPath(xpath);
          String content = "";
          if (attribute != null) {
            content = StringUtils.cleanValue(xmlDocument.getAttribute(attribute));
          } else {
            content = StringUtils.cleanValue(xmlDocument.getText());
          }
          if (!StringUtils.isBlank(content)) {
            // Since there are mulitple possible paths that might point to the message
            // avoid accidentally reporting the same message more than once.
            if (!seen.contains(content)) {
              this.message.append(content + ((content.endsWith(".")) ? " " : ". "));
              seen.add(content);
            }
          }
        }
      }
    }
    return item;
  }

  private void loadSettings(final ResponseSettings settings) throws ProcedureException {
    this.keys = settings.getKeys();
    this.fallbackKeys = settings.getFallbackKeys();
    this.items = settings.getItems();
  }

  /**
   * The exception for an error response (after setResponse): a known response (items), else the
   * 429 / 5xx throttling errors, else the API's error code and message; it carries the response's
   * Retry-After wait.
   *
   * @param body The response body
   * @return The ProcedureException to throw
   */
  public ProcedureException responseException(final byte[] body) {
    // The precedence is: a matched item, then the throttling and gateway statuses, then a generic
    // error from the status code.
    ProcedureException ex = buildException(body, 0, body.length);
    if (ex == null) {
      ex = statusException(statusCode, null);
    }
    if (ex == null) {
      String text = StringUtils.trim(message.toString());
      if (StringUtils.isBlank(text)) {
        // At most the first 1024 bytes of the body are shown, for example "HTTP 500 Internal
        // Server Error: {...}". The reason and preview are each omitted when blank.
        String start = StringUtils.decode(body, 0, Math.min(body.length, 1024), charset).trim();
        text = "HTTP " + statusCode + (StringUtils.isBlank(reason) ? "" : " " + reason)
            + (StringUtils.isBlank(start) ? "" : ": " + start);
      }
      ex = SqlExceptions.create(messageBuilder()
          .code(HttpStatusMapper.toErrorCode(statusCode, 0))
          .addParam("http.status_code", "" + statusCode)
          .addParam("exception.code", StringUtils.defaultIfNull(errorCode, "" + statusCode))
          .message(text)
          .build());
    }
    // This runs whichever branch produced the exception, using the headers stored by setResponse.
    // Null headers give -1, so nothing is set.
    applyRetryAfter(ex, headers);
    return ex;
  }

  /**
   * @return null; no failure is detected by default
   */
  public ProcedureException checkResponse() {
    return null;
  }
}
