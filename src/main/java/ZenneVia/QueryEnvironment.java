package ZenneVia;

/**
 * The settings a query is written with that relative periods need: the format of date-time literals.
 */
public class QueryEnvironment {
    private final DateFormatter formatter;

    // pattern: a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
    public QueryEnvironment(String pattern) {
        this.formatter = new DateFormatter(pattern);
    }

    public DateFormatter getFormatter() {
        return formatter;
    }

    /**
     * Writes dates as text with one pattern.
     */
    public static final class DateFormatter {
        private final String pattern;

        DateFormatter(String pattern) {
            this.pattern = pattern;
        }

        public String format(DateParser date) {
            return date.format(pattern);
        }
    }
}
