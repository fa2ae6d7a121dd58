/*
 * Maps a type name to a java.sql.Types code through one switch over trimmed, lowercased names,
 * with VARCHAR for any name it does not know. Two predicates then sort codes into fractional and
 * whole-number groups. The groups never overlap, and codes such as VARCHAR, DATE or BOOLEAN belong
 * to neither.
 */
package ZenneVia;

import java.sql.Types;
import java.util.Locale;

/**
 * Data type names (as in the table definitions and the type detection) and their java.sql.Types codes.
 */
public class ValueTypes {

    /** The java.sql.Types code of a type name; unknown names are VARCHAR. */
    public static int typeCode(String name) {
        if (name == null) {
            return Types.VARCHAR;
        }
        // Trimming and lowercasing let " Int " and "INTEGER" match. Locale.ROOT keeps the result
        // independent of the default locale; under a Turkish locale, for example, "INT" would
        // lowercase to a dotless i and fail to match.
        switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "boolean":
            case "bool":
            // bit gives BOOLEAN, not Types.BIT, so typeCode never returns BIT, though
            // ValueFormatter.format treats both alike.
            case "bit":
                return Types.BOOLEAN;
            case "tinyint":
            case "byte":
                return Types.TINYINT;
            case "smallint":
            case "short":
                return Types.SMALLINT;
            case "int":
            case "integer":
                return Types.INTEGER;
            case "long":
            case "bigint":
                return Types.BIGINT;
            case "decimal":
            case "number":
                return Types.DECIMAL;
            case "numeric":
                return Types.NUMERIC;
            case "double":
                return Types.DOUBLE;
            case "float":
            // float gives REAL, so Types.FLOAT is never returned here, though isNumeric accepts
            // it.
            case "real":
                return Types.REAL;
            case "date":
                return Types.DATE;
            case "time":
                return Types.TIME;
            case "datetime":
            case "timestamp":
                return Types.TIMESTAMP;
            // Names such as varchar, text or a misspelling end up here, just as a null name does.
            default:
                return Types.VARCHAR;
        }
    }

    /** Numbers that may have a fraction (decimal and floating point). */
    public static boolean isNumeric(int type) {
        switch (type) {
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return true;
            default:
                return false;
        }
    }

    /** Whole numbers. */
    public static boolean isIntegral(int type) {
        // BOOLEAN counts as neither integral nor numeric.
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return true;
            default:
                return false;
        }
    }
}
