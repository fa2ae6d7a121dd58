package ZenneVia;

public class YearFunction extends SqlFunction {
    public YearFunction() {
        super("YEAR", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) {
            return null;
        }
        DateParser p = new DateParser();
        return Values.toDateParser(args[0], p).getYear();
    }
}
