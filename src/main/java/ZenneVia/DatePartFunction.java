package ZenneVia;

import java.sql.Types;

/**
 * DATEPART(unit, date), which DateExtractTranslator emits for EXTRACT: the YEAR, QUARTER, MONTH, WEEK, DAY,
 * HOUR, MINUTE, SECOND or MICROSECOND of a date. WEEK counts as MySQL's EXTRACT does (weeks start on
 * Sunday; the days before the year's first Sunday are week 0).
 */
public class DatePartFunction extends SqlFunction {

    public DatePartFunction() {
        super("DATEPART", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        // When checkArgs rejects the arguments, the result is NULL.
        if (!checkArgs(args, true)) {
            return null;
        }
        // Trimmed and upper-cased, so " week " matches; a NULL unit becomes empty and gives the
        // invalid-value error.
        String unit = Values.toText(args[0], "").trim().toUpperCase();
        DateParser date = Values.toDateParser(args[1], null);
        switch (unit) {
            case "YEAR": return date.getYear();
            // May: (5 - 1) / 3 + 1 = 2.
            case "QUARTER": return (date.getMonth() - 1) / 3 + 1;
            case "MONTH": return date.getMonth();
            case "WEEK":
                int dayOfYear = Integer.parseInt(date.format("D"));
                // % 7 makes Sunday 0. For a year starting on a Monday: Jan 1 gives (1 - 1 + 6) / 7
                // = 0, and Sunday Jan 7 gives (7 - 0 + 6) / 7 = 1.
                int dayOfWeek = Integer.parseInt(date.format("u")) % 7;
                return (dayOfYear - dayOfWeek + 6) / 7;
            case "DAY": return Integer.valueOf(date.format("d"));
            case "HOUR": return Integer.valueOf(date.format("H"));
            case "MINUTE": return Integer.valueOf(date.format("m"));
            case "SECOND": return Integer.valueOf(date.format("s"));
            // Precision is milliseconds only: 250 ms gives 250000.
            case "MICROSECOND": return Integer.valueOf(date.format("S")) * 1000;
            default:
                throw ErrorFactory.create("The '{0}' value for parameter {1} in function '{2}' is invalid.", unit, "part", "DATEPART");
        }
    }
}
