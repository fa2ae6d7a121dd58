/*
 * Holds an error message: its code, text, source, category and named string parameters, all set at
 * construction and read through getters. The public constructors give code 0 and a fresh, empty
 * parameter map. Builder sets any of the fields through chained calls. build() hands the message a
 * new LinkedHashMap copied from the builder's own, so later addParam calls on the same builder do
 * not reach messages already built.
 */
package ZenneVia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error message: its text, error code, where it came from, its category and named parameters
 * (e.g. "http.status_code", "exception.code").
 */
public class SqlMessage {
    private final int code;
    private final String text;
    private final ErrorSource source;
    private final ErrorCategory category;
    /**
     * Keeps insertion order, and is read only through getParam.
     */
    private final Map<String, String> params;

    public SqlMessage(String text) {
        this(0, text);
    }

    public SqlMessage(int code, String text) {
        // Source and category stay null on this path; only Builder can set them.
        this(code, text, null, null, new LinkedHashMap<String, String>());
    }

    private SqlMessage(int code, String text, ErrorSource source, ErrorCategory category,
            Map<String, String> params) {
        this.code = code;
        this.text = text;
        this.source = source;
        this.category = category;
        this.params = params;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    // The named parameter, or null when not set.
    public String getParam(String name) {
        return params.get(name);
    }

    public static class Builder {
        private int code = 0;
        /**
         * The text starts as an empty string, so build() without message or format gives "" and
         * not null.
         */
        private String text = "";
        private ErrorSource source = null;
        private ErrorCategory category = null;
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String text) {
            this.text = text;
            return this;
        }

        // The text of the format in the translator's default segment, with its {n} placeholders filled.
        public Builder format(MessageTranslator translator, String format, Object... args) {
            // The format is translated in the default segment first, and then its placeholders are
            // filled. Whichever of message and format is called last sets the text.
            this.text = MessageFormatter.format(translator.translate(MessageFormatter.DEFAULT_SEGMENT, format), args);
            return this;
        }

        public Builder source(ErrorSource source) {
            this.source = source;
            return this;
        }

        public Builder withCategory(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public SqlMessage build() {
            // A copy of params is passed, so the builder can be reused without changing earlier
            // results.
            return new SqlMessage(code, text, source, category, new LinkedHashMap<String, String>(params));
        }
    }
}
