package ZenneVia;

import java.sql.Types;

/**
 * The text a cursor gives for a value of a column type: booleans as true/false, dates, times and
 * timestamps in the ISO form; other values, and values that do not read as their type, as they are.
 */
public class ValueFormatter {

    public static String format(int sqlType, String value) {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                String v = value.trim();
                boolean b = StringUtils.toBoolean(v, false);
                return b == StringUtils.toBoolean(v, true) ? String.valueOf(b) : value;
            case Types.DATE:
                return formatDate(value, "yyyy-MM-dd");
            case Types.TIME:
                return formatDate(value, "HH:mm:ss");
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return formatDate(value, "yyyy-MM-dd HH:mm:ss");
            default:
                return value;
        }
    }

    private static String formatDate(String value, String pattern) {
        DateParser date = DateParser.parse(value, false, false);
        return date == null ? value : date.format(pattern);
    }
}
