package ZenneVia;

public class StrToDateFunction extends AbstractFunction {
    public StrToDateFunction() {
        super("STRTODATE", 93, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        validateArguments(args);
        if (isNullValue(args[0])) {
            return null;
        }
        String str = Values.toText(args[0], "");
        String format = Values.toText(args[1], "");
        try {
            DateParser date = DateParser.parse(str, format);
            return date;
        } catch (Exception e) {
            return null;
        }
    }
}
