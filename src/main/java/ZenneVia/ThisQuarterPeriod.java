/*
 * Gives the bounds of a calendar quarter as DATETIME literals, taken from the date a new
 * DateParser starts with. The start is the first day of the quarter's first month, and the end is
 * the first day of the following quarter, both at midnight.
 */
package ZenneVia;

class ThisQuarterPeriod extends PeriodBase {
    public ThisQuarterPeriod(QueryEnvironment parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "THIS_QUARTER";
    }

    @Override
    public SqlLiteral getStart() {
        DateParser parser = new DateParser();
        // Steps back to the quarter's first month; in May, for example, (5 - 1) % 3 = 1, so one
        // month back to April.
        parser.addMonths((-1) * ((parser.getMonth() - 1) % 3));
        DateParser date = new DateParser(parser.getYear(), parser.getMonth(), 1, 0, 0, 0);
        return new SqlLiteral(DataType.DATETIME, environment.getFormatter().format(date));
    }

    @Override
    public SqlLiteral getEnd() {
        DateParser parser = new DateParser();
        // Steps forward to the next quarter's first month; May moves 3 - 1 = 2 months to July, and
        // December moves 1 month to January.
        parser.addMonths(3 - ((parser.getMonth() - 1) % 3));
        DateParser date = new DateParser(parser.getYear(), parser.getMonth(), 1, 0, 0, 0);
        return new SqlLiteral(DataType.DATETIME, environment.getFormatter().format(date));
    }
}
