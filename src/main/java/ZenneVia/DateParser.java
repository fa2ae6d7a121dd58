package ZenneVia;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date-time value: a moment in time and the time zone its fields and text are read in.
 * Patterns are SimpleDateFormat patterns.
 */
public class DateParser {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // ISO 8601: a date, optionally a time after 'T' (or a space), optionally an offset (Z, +hh:mm, +hhmm).
    private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart()
            .appendLiteral('T')
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .optionalEnd()
            .toFormatter(Locale.US)
            .withChronology(IsoChronology.INSTANCE)
            .withResolverStyle(ResolverStyle.STRICT);

    private final Calendar calendar;

    /** The current moment, in the local time zone. */
    public DateParser() {
        this(System.currentTimeMillis(), TimeZone.getDefault());
    }

    /** The moment of a java.util.Date, in the local time zone. */
    public DateParser(Date date) {
        this(date.getTime(), TimeZone.getDefault());
    }

    /** A local date and time; month is 1-based. */
    public DateParser(int year, int month, int day, int hour, int minute, int second) {
        calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
    }

    private DateParser(long millis, TimeZone zone) {
        calendar = new GregorianCalendar(zone, Locale.US);
        calendar.setTimeInMillis(millis);
    }

    /** The current moment, in the local time zone. */
    public static DateParser now() {
        return new DateParser();
    }

    /**
     * Parses an ISO 8601 date or date-time ("2024-01-31", "2024-01-31 10:00:00", "2024-01-31T10:00:00.5Z").
     * utc: a value without an offset is UTC time (else local time), and the result reads in UTC.
     * throwOnError: an invalid value throws IllegalArgumentException (else the result is null).
     */
    public static DateParser parse(String value, boolean utc, boolean throwOnError) {
        TimeZone zone = utc ? UTC : TimeZone.getDefault();
        if (value == null) {
            return invalid(value, throwOnError);
        }
        String text = value.trim();
        if (text.length() > 10 && text.charAt(10) == ' ') {
            text = text.substring(0, 10) + 'T' + text.substring(11).trim();
        }
        try {
            TemporalAccessor parsed = ISO.parseBest(text, OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
            long millis;
            if (parsed instanceof OffsetDateTime) {
                millis = ((OffsetDateTime) parsed).toInstant().toEpochMilli();
            } else {
                LocalDateTime local = parsed instanceof LocalDateTime ? (LocalDateTime) parsed : ((LocalDate) parsed).atStartOfDay();
                millis = local.atZone(zone.toZoneId()).toInstant().toEpochMilli();
            }
            return new DateParser(millis, zone);
        } catch (DateTimeParseException e) {
            return invalid(value, throwOnError);
        }
    }

    /** Parses a value with a pattern, as local time; an invalid value throws. */
    public static DateParser parse(String value, String pattern) {
        return parse(value, pattern, false, true);
    }

    /**
     * Parses a value with a pattern; the whole value must match.
     * utc: a value without a zone in it is UTC time (else local time), and the result reads in UTC.
     * throwOnError: an invalid value throws IllegalArgumentException (else the result is null).
     */
    public static DateParser parse(String value, String pattern, boolean utc, boolean throwOnError) {
        TimeZone zone = utc ? UTC : TimeZone.getDefault();
        if (value == null) {
            return invalid(value, throwOnError);
        }
        String text = value.trim();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        if (date == null || pos.getIndex() < text.length()) {
            return invalid(value, throwOnError);
        }
        return new DateParser(date.getTime(), zone);
    }

    private static DateParser invalid(String value, boolean throwOnError) {
        if (throwOnError) {
            throw new IllegalArgumentException("The value '" + value + "' is not a valid date.");
        }
        return null;
    }

    /** The same moment, read in UTC. */
    public DateParser toUtc() {
        return new DateParser(getMillis(), UTC);
    }

    public String format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** The month, 1-based. */
    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public long getMillis() {
        return calendar.getTimeInMillis();
    }

    public Date toDate() {
        return new Date(getMillis());
    }

    /** Moves this value by a number of months (negative moves back). */
    public void addMonths(int months) {
        calendar.add(Calendar.MONTH, months);
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss");
    }
}
