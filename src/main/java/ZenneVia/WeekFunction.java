package ZenneVia;

import java.util.Calendar;

public class WeekFunction extends SqlFunction
{
  public WeekFunction()
  {
    super("WEEK", 4, 1, 1);
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] parameters)
    throws Exception
  {
    checkArgs(parameters);
    if (isNull(parameters[0])) return null;

    DateParser date = Values.toDateParser(parameters[0], new DateParser());
    Calendar calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(1);
    calendar.setTime(date.toDate());
    return Integer.valueOf(calendar.get(3));
  }
}
