package ZenneVia;

public class UpperFunction extends BaseFunction
{

    public UpperFunction()
    {
        super("UPPER", 12, 1, 1);
    }

    @Override
    public Object invoke(FunctionContext context, Object[] values) throws Exception
    {
        checkArgs(values);
        if (isNull(values[0]))
        {
            return null;
        }
        return Values.toText(values[0], "").toUpperCase();
    }

}
