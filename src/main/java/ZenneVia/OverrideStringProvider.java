/*
 * Translates messages through a shared instance that can replace default-segment texts from an
 * override table, and builds procedure exceptions whose messages go through it.
 */
package ZenneVia;

import java.util.Hashtable;

public class OverrideStringProvider implements MessageTranslator
{
  public static OverrideStringProvider INSTANCE = new OverrideStringProvider();

  private Hashtable<String, String> overrides = null;

  protected OverrideStringProvider()
  {
    overrides = new Hashtable();
  }

  // Only values of the default segment can be overridden; anything else is returned unchanged.
  @Override
  public String translate(String segment, String value)
  {
    String str = value;
    if (segment.equals(MessageFormatter.DEFAULT_SEGMENT))
    {
      String msg = overrides.get(value);
      // An override that is null or empty keeps the original value.
      if (!StringUtils.isNullOrEmpty(msg)) {
        str = msg;
      }
    }
    return str;
  }

  public static ProcedureException createException(ErrorSource source, int code, String format, Object... args)
  {
    // INSTANCE acts as the translator for the formatted message.
    return SqlExceptions.create(new SqlMessage.Builder().source(source).code(code).format(INSTANCE, format, args).build());
  }
}
