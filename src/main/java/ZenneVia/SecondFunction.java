package ZenneVia;

public class SecondFunction extends BaseFunction
{

    public SecondFunction()
    {
        super("SECOND", 4, 1, 1);
    }

    @Override
    public Object invoke(FunctionContext context, Object[] values) throws Exception
    {
        checkArgs(values);
        if (isNull(values[0]))
        {
            return null;
        }
        return Values.toDateParser(values[0], new DateParser()).toDate();
    }

}
