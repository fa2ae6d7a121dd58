package ZenneVia;

/**
 * Fills the {n} placeholders of a message with its arguments. Everything else, quotes included,
 * is kept as written: "The '{0}' column" gives "The 'Name' column".
 */
public final class MessageFormatter {
    // The segment that holds the driver's own messages.
    public static final String DEFAULT_SEGMENT = "default";

    private MessageFormatter() {
    }

    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int end = c == '{' ? pattern.indexOf('}', i + 1) : -1;
            if (end > i + 1 && isDigits(pattern, i + 1, end)) {
                String digits = pattern.substring(i + 1, end);
                int index = digits.length() < 10 ? Integer.parseInt(digits) : Integer.MAX_VALUE;
                if (index < args.length) {
                    sb.append(String.valueOf(args[index]));
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isDigits(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
