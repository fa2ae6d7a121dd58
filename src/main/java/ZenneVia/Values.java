package ZenneVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HexFormat;

/**
 * Conversions of SQL values (String, Number, Boolean, DateParser, Date, ...) for the functions and cursors.
 * A null value gives the default; a value that cannot be converted throws.
 */
public class Values {

    /** The text of a value. */
    public static String toText(Object value, String dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof byte[]) {
            return HexFormat.of().formatHex((byte[]) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value.getClass() == Date.class) {
            return new DateParser((Date) value).toString();
        }
        return value.toString();
    }

    public static double toDouble(Object value, double dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1.0 : 0.0;
        }
        String text = toText(value, "").trim();
        if (text.isEmpty()) {
            return dflt;
        }
        return Double.parseDouble(text);
    }

    /** An integer value; a fraction or a number out of the int range throws. */
    public static int asInt(Object value, int dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Long) {
            return Math.toIntExact((Long) value);
        }
        if (value instanceof BigInteger) {
            return ((BigInteger) value).intValueExact();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).intValueExact();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = toText(value, "").trim();
        if (text.isEmpty()) {
            return dflt;
        }
        return Integer.parseInt(text);
    }

    /** A date-time value; text is read as ISO 8601 local time. */
    public static DateParser toDateParser(Object value, DateParser dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof DateParser) {
            return (DateParser) value;
        }
        if (value instanceof Date) {
            return new DateParser((Date) value);
        }
        return DateParser.parse(toText(value, null), false, true);
    }

    public static String format(DateParser date, String pattern) {
        return date == null ? null : date.format(pattern);
    }
}
