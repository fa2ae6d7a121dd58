/*
 * Static text helpers the driver shares: null-tolerant tests and comparisons, parsing with
 * defaults, literal splitting, secret masking, unquoting of JSON-style response text, charset
 * decoding, and making unique names and paths. Several build on one another: listContains and
 * maskSecrets run on split and isAnyOf, decode uses unquote, and uniqueName uses isTaken. The
 * class holds no fields, so no call depends on an earlier one.
 */
package ZenneVia;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Static string helpers shared by the driver. All of them accept null.
public final class StringUtils {

    /**
     * Private so the class is only used through its static methods.
     */
    private StringUtils() {
    }

    // ---- tests ----

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // True for null, "" and whitespace-only text.
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    // ---- comparison ----

    // Case-sensitive; two nulls are equal.
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // Returns -1, 0 or 1; null sorts first.
    public static int compare(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // Exactly one side is null here unless both are; compare(null, "a", false) gives -1,
            // and compare(null, null, true) gives 0.
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        // signum folds the raw difference of compareTo, such as -2 for "a" against "c", into -1, 0
        // or 1.
        return Integer.signum(ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b));
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null) {
            return false;
        }
        // regionMatches returns false when prefix is longer than s, so no separate length check is
        // needed here.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // The length test keeps the start offset s.length() - suffix.length() from going negative.
        if (s == null || suffix == null || suffix.length() > s.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    // True when part occurs somewhere in s.
    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        // Tries each start where part still fits; an empty part matches at 0, so contains("x", "",
        // false) is true.
        for (int i = 0; i + part.length() <= s.length(); i++) {
            if (s.regionMatches(ignoreCase, i, part, 0, part.length())) {
                return true;
            }
        }
        return false;
    }

    // True when s is one of values.
    public static boolean isAnyOf(String[] values, String s, boolean ignoreCase) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            // A null s matches a null entry of values, since both equality helpers treat two nulls
            // as equal.
            if (ignoreCase ? equalsIgnoreCase(value, s) : isEqual(value, s)) {
                return true;
            }
        }
        return false;
    }

    // True when s is one of the items of a comma-separated list.
    public static boolean listContains(String list, String s, boolean ignoreCase) {
        // Items are trimmed and empty ones dropped, so listContains("a, b,,c", "b", false) is
        // true.
        return isAnyOf(split(list, true, ",", true), s, ignoreCase);
    }

    // ---- defaults ----

    public static String defaultIfNull(String s, String dflt) {
        return s == null ? dflt : s;
    }

    public static String defaultIfEmpty(String s, String dflt) {
        return isNullOrEmpty(s) ? dflt : s;
    }

    // ---- conversion ----

    // true/yes/on/1 and false/no/off/0 (any case); anything else gives dflt.
    public static boolean toBoolean(String s, boolean dflt) {
        if (s == null) {
            return dflt;
        }
        // Trimming and Locale.ROOT lower-casing make " YES " count as true whatever the default
        // locale.
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
            return false;
        }
        return dflt;
    }

    // Throws NumberFormatException on bad input.
    public static int parseInt(String s) {
        // A null argument reaches Integer.parseInt as null, which also throws
        // NumberFormatException.
        return Integer.parseInt(s == null ? null : s.trim());
    }

    public static int parseInt(String s, int dflt) {
        try {
            // Blank text gives dflt without parsing; "12a" throws inside and also falls back to
            // dflt.
            return isBlank(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static short parseShort(String s, short dflt) {
        try {
            // Values outside the short range, such as "40000", fail to parse and give dflt.
            return isBlank(s) ? dflt : Short.parseShort(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static long parseLong(String s, long dflt) {
        try {
            return isBlank(s) ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // Blank gives dflt; text that is not a number throws NumberFormatException.
    public static double checkDouble(String s, double dflt) {
        if (isBlank(s)) {
            return dflt;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            // The rethrown exception names the raw input in its message.
            throw new NumberFormatException("Error parsing double value [" + s + "].");
        }
    }

    public static String fromInt(int value) {
        return Integer.toString(value);
    }

    public static String toStringValue(boolean value) {
        return value ? "true" : "false";
    }

    // ---- text ----

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    // Literal (not regex) replacement.
    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    public static String capitalize(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        // Only the first character changes: "order date" gives "Order date".
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    // Upper case; null gives "" so the result can be switched on.
    public static String toUpper(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ROOT);
    }

    // UseSimpleNames: every character other than a letter, digit or '_' becomes '_'.
    public static String toSimpleName(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters count, so "Prix €" gives "Prix__" and an accented letter also
            // becomes '_'.
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            sb.append(plain ? c : '_');
        }
        return sb.toString();
    }

    // Case-insensitive lookup key of a column name.
    public static String columnKey(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    // Returns name, or name + sep + n for the first n that is not taken yet, and records it in used.
    public static String uniqueName(Set<String> used, String name, boolean ignoreCase, String sep) {
        String candidate = name;
        // Each candidate is built from the original name, so with "id" and "id_1" taken and sep
        // "_" the result is "id_2", not "id_1_1".
        for (int n = 1; isTaken(used, candidate, ignoreCase); n++) {
            candidate = name + sep + n;
        }
        // Recording the result makes the next call with the same name skip it.
        used.add(candidate);
        return candidate;
    }

    private static boolean isTaken(Set<String> used, String name, boolean ignoreCase) {
        if (!ignoreCase) {
            return used.contains(name);
        }
        // The case-insensitive check scans every entry, because contains on the set cannot be told
        // to ignore case.
        for (String s : used) {
            if (equalsIgnoreCase(s, name)) {
                return true;
            }
        }
        return false;
    }

    // Shared canonical instance of a key name.
    public static String resolveKey(String key) {
        // String.intern returns one shared instance per distinct text, so equal keys become the
        // same object.
        return key == null ? null : key.intern();
    }

    // Replaces {0}, {1}, ... with the matching argument (null gives ""); other text is copied as is.
    public static String format(String pattern, String[] args) {
        // Null entries become "" before MessageFormatter sees them; a null args array is passed on
        // as null.
        Object[] texts = args == null ? null : Arrays.stream(args).map(a -> defaultIfNull(a, "")).toArray();
        return MessageFormatter.format(pattern, texts);
    }

    // ---- splitting ----

    // Literal split that keeps empty parts (also trailing ones); null gives an empty array.
    public static String[] split(String s, String sep) {
        return split(s, false, sep, false);
    }

    public static String[] split(String s, boolean trim, String sep) {
        return split(s, trim, sep, false);
    }

    public static String[] split(String s, boolean trim, String sep, boolean removeEmpty) {
        if (s == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            // An empty or null separator finds no match, so the whole string becomes one part.
            int end = isNullOrEmpty(sep) ? -1 : s.indexOf(sep, start);
            // split("a,,b,", ",") yields "a", "", "b", "" because the text after the final
            // separator is taken before the loop ends.
            String part = end < 0 ? s.substring(start) : s.substring(start, end);
            if (trim) {
                part = part.trim();
            }
            if (!(removeEmpty && part.length() == 0)) {
                parts.add(part);
            }
            if (end < 0) {
                break;
            }
            // Continues just past the separator, which also works for multi-character separators
            // such as ";;".
            start = end + sep.length();
        }
        return parts.toArray(new String[0]);
    }

    public static Set<String> toSet(String[] values) {
        Set<String> set = new LinkedHashSet<>();
        if (values != null) {
            // LinkedHashSet keeps first-seen order and drops duplicates.
            set.addAll(Arrays.asList(values));
        }
        return set;
    }

    // Masks the values of the named keys in "key=value;key=value" text, e.g. a DBURL.
    public static String maskSecrets(String text, String[] names) {
        if (text == null) {
            return null;
        }
        // Empty parts are kept so the rejoined text keeps every separator of the input.
        String[] parts = split(text, ";");
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int eq = part.indexOf('=');
            if (eq > 0) {
                String key = part.substring(0, eq);
                // Text up to the last ':' is dropped from the key, so "jdbc:x:Password=abc" is
                // checked as Password; the match ignores case.
                key = key.substring(key.lastIndexOf(':') + 1).trim();
                if (isAnyOf(names, key, true)) {
                    // The key and '=' stay as written, so "Password=abc" becomes "Password=*****";
                    // parts without '=' or starting with it pass unchanged.
                    part = part.substring(0, eq + 1) + "*****";
                }
            }
            if (i > 0) {
                sb.append(';');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    // ---- response text ----

    // Strips surrounding double quotes; with unescape, also decodes the JSON escapes inside them.
    public static String unquote(String s, boolean unescape) {
        if (s == null || s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"') {
            return s;
        }
        String inner = s.substring(1, s.length() - 1);
        // Without unescape, or with no backslash, the inner text is returned as it stands, escapes
        // included.
        if (!unescape || inner.indexOf('\\') < 0) {
            return inner;
        }
        StringBuilder sb = new StringBuilder(inner.length());
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            // A backslash as the last character has nothing to escape and is copied literally.
            if (c != '\\' || i + 1 >= inner.length()) {
                sb.append(c);
                continue;
            }
            char e = inner.charAt(++i);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (i + 4 < inner.length() && isHex(inner, i + 1, i + 5)) {
                        sb.append((char) Integer.parseInt(inner.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        sb.append('\\').append(e);
                    }
                    break;
                // Any other escaped character stands for itself, so \" gives a quote and \\ one
                // backslash.
                default: sb.append(e); break;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    // Text of an XML node or attribute, trimmed; null gives "".
    public static String cleanValue(String s) {
        return s == null ? "" : s.trim();
    }

    // "application/json; charset=utf-8" gives "application/json"; null gives "".
    public static String getMediaType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semi = contentType.indexOf(';');
        String type = semi < 0 ? contentType : contentType.substring(0, semi);
        // Parameters after ';' are cut off before trimming and lower-casing.
        return type.trim().toLowerCase(Locale.ROOT);
    }

    // Decodes bytes in the named charset; a missing or unknown name gives UTF-8.
    public static String decode(byte[] bytes, int offset, int len, String charset) {
        Charset cs = StandardCharsets.UTF_8;
        if (!isBlank(charset)) {
            try {
                // A quoted name such as "\"utf-8\"" loses its quotes first; an illegal or
                // unsupported name throws an IllegalArgumentException subclass and falls back to
                // UTF-8.
                cs = Charset.forName(unquote(charset.trim(), false));
            } catch (IllegalArgumentException e) {
                cs = StandardCharsets.UTF_8;
            }
        }
        return new String(bytes, offset, len, cs);
    }

    public static String encodeBytes(byte[] bytes) {
        // Uses the standard Base64 alphabet with '=' padding; null gives an empty string.
        return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
    }

    // ---- files ----

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    // Path of fileName in dir; when taken, name_1.ext, name_2.ext, ... is used.
    public static String makeUniquePath(String fileName, String dir) {
        String folder = isNullOrEmpty(dir) ? null : dir;
        int dot = fileName.lastIndexOf('.');
        // Only a dot after the first character splits off the extension, so ".env" is treated as a
        // base with no extension and becomes ".env_1".
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        // With no directory, File uses fileName alone, relative to the working directory.
        File candidate = new File(folder, fileName);
        // Numbering starts at 1 and is checked against the file system at call time; with
        // "report.csv" taken the result is "report_1.csv".
        for (int n = 1; candidate.exists(); n++) {
            candidate = new File(folder, base + "_" + n + ext);
        }
        return candidate.getPath();
    }
}
