package ZenneVia;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Row-scan type detection: the values of each column (by key) are recorded and the column gets the
 * narrowest type that reads them all: boolean, int, long, decimal, date, datetime, else string.
 */
public class DateFormatter {
    private static final Pattern INTEGER = Pattern.compile("-?\\d{1,18}");
    private static final Pattern DECIMAL = Pattern.compile("-?\\d*\\.\\d+([eE][-+]?\\d+)?|-?\\d+[eE][-+]?\\d+");
    private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern ISO_DATETIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[-+]\\d{2}:?\\d{2})?");

    private final DateFormatConfig config;
    private final Map<String, String> types = new HashMap<String, String>();

    public DateFormatter(DateFormatConfig config) {
        this.config = config;
    }

    // records a value of the column and gives the column's type so far
    public String record(String key, String value) {
        if (value == null || value.isEmpty()) {
            return typeOf(key);
        }
        String type = types.get(key);
        type = type == null ? detect(value) : widen(type, detect(value));
        types.put(key, type);
        return type;
    }

    // the column's type: the one it was given, else the one its values read as; string when none
    public String typeOf(String key) {
        String type = types.get(key);
        return type == null ? "string" : type;
    }

    // gives the column a type (a column format), which its values then widen
    public void put(String key, String type) {
        types.put(key, type);
    }

    private String detect(String value) {
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return "boolean";
        }
        if (INTEGER.matcher(v).matches()) {
            long n = Long.parseLong(v);
            return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? "int" : "long";
        }
        if (DECIMAL.matcher(v).matches()) {
            return "decimal";
        }
        if (ISO_DATE.matcher(v).matches() && DateParser.parse(v, false, false) != null) {
            return "date";
        }
        if (ISO_DATETIME.matcher(v).matches() && DateParser.parse(v, false, false) != null) {
            return "datetime";
        }
        for (String pattern : config.preferredFormats) {
            if (DateParser.parse(v, pattern, false, false) != null) {
                return pattern.matches(".*[HhKkms].*") ? "datetime" : "date";
            }
        }
        return "string";
    }

    private static String widen(String a, String b) {
        if (a.equals(b)) {
            return a;
        }
        if (isNumber(a) && isNumber(b)) {
            return a.equals("decimal") || b.equals("decimal") ? "decimal" : "long";
        }
        if (isDate(a) && isDate(b)) {
            return "datetime";
        }
        return "string";
    }

    private static boolean isNumber(String type) {
        return type.equals("int") || type.equals("long") || type.equals("decimal");
    }

    private static boolean isDate(String type) {
        return type.equals("date") || type.equals("datetime");
    }
}
