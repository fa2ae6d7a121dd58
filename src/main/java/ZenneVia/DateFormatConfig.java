package ZenneVia;

/**
 * The settings of row-scan type detection: PreferredDateFormats, the date patterns (SimpleDateFormat)
 * a text value is read as a date with, besides ISO 8601.
 */
public class DateFormatConfig {
    public String[] preferredFormats = new String[0];
}
