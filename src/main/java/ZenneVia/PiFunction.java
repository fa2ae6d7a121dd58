package ZenneVia;

public class PiFunction extends AbstractFunction {

    public PiFunction() {
        super("PI", 8, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        validateArguments(args);
        return Double.valueOf(Math.PI);
    }
}
