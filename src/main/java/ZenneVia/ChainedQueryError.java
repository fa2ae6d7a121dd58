/*
 * Holds a query error as a linked chain. wrap builds a new error whose cause is the current one,
 * so getCause leads from the outermost error back to the first. toString shows the code text, then
 * an optional bracketed message, then the query text on a following tabbed line.
 */
package ZenneVia;

class ChainedQueryError {
    private String message;
    private QueryNode query;
    private ChainedQueryError cause;
    private int code;

    public ChainedQueryError(QueryNode query, String message, int code) {
        this(query, message, null, code);
    }

    private ChainedQueryError(QueryNode query, String message, ChainedQueryError cause, int code) {
        this.query = query;
        this.message = message;
        this.cause = cause;
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public String describeCode() {
        return StringUtils.fromInt(this.code);
    }

    /**
     * This instance is left unchanged; the returned error becomes the new head of the chain and
     * keeps this one as its cause.
     */
    public ChainedQueryError wrap(QueryNode query, String message, int code) {
        return new ChainedQueryError(query, message, this, code);
    }

    public ChainedQueryError getCause() {
        return this.cause;
    }

    @Override
    public String toString() {
        // A null query gives empty text, so the query line is left out of the result.
        String queryText = this.query != null ? this.query.toString() : "";
        String text = describeCode();
        if (!StringUtils.isNullOrEmpty(this.message)) {
            text = text + ": [" + this.message + "]";
        }
        if (!StringUtils.isNullOrEmpty(queryText)) {
            text = text + "\r\n\t(query): " + queryText;
        }
        return text;
    }
}
