/*
 * Implements the SQL WEEK function, returning the calendar week of the year for a date, or null
 * for a null argument.
 */
package ZenneVia;

import java.sql.Types;
import java.util.Calendar;

public class WeekFunction extends SqlFunction
{
  public WeekFunction()
  {
    super("WEEK", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] parameters)
    throws Exception
  {
    checkArgs(parameters);
    if (isNull(parameters[0])) return null;

    DateParser date = Values.toDateParser(parameters[0], new DateParser());
    Calendar calendar = Calendar.getInstance();
    // Weeks start on Sunday; the minimum number of days in the first week, and so the week of
    // early-January dates, comes from the default locale that getInstance uses, as does the time
    // zone.
    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
    calendar.setTime(date.toDate());
    return Integer.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
  }
}
