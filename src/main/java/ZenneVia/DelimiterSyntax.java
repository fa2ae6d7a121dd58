package ZenneVia;

/**
 * This class is used to house the definition for a delimited, or char separated format.
 * <p/>
 * This class also provides methods for performing quick special character lookups
 */
public class DelimiterSyntax extends SyntaxBase {

    private char rowDelimiter;
    private char fieldDelimiter;
    private char textQualifier;
    private char subDelimiter;
    private char nestedQualifier;
    private char releaseChar;
    private char altFieldDelimiter;


    public DelimiterSyntax() {
        reset();
    }

    /**
     * Resets the internal parser state so that it can be re-used
     */
    public void reset() {
        // A zero char means "unset" for every delimiter. isEmpty is true only when all seven are
        // zero.
        rowDelimiter = (char) 0;
        fieldDelimiter = (char) 0;
        textQualifier = (char) 0;
        subDelimiter = (char) 0;
        nestedQualifier = (char) 0;
        releaseChar = (char) 0;
        altFieldDelimiter = (char) 0;
    }

    /**
     * Get the character to use when neutralizing special characters within strings, ex: file\,file = "file,file".
     */

    public char getReleaseChar() {
        return this.releaseChar;
    }

    public void setReleaseChar(char releaseChar) {
        this.releaseChar = releaseChar;
    }

    /**
     * Gets the character to use for delimiting elements of a field, ex: part1,part2;part3;part4|part5 uses ;
     */

    public char getSubDelimiter() {
        return this.subDelimiter;
    }

    public void setSubDelimiter(char subDelimiter) {
        this.subDelimiter = subDelimiter;
    }

    /**
     * Gets the character to use to quote a normally symbolic (ex: delimiter) in the middle of a string, ex: "My \"quoted\" string" uses "
     */

    public char getNestedQualifier() {
        return this.nestedQualifier;
    }

    public void setNestedQualifier(char nestedQualifier) {
        this.nestedQualifier = nestedQualifier;
    }

    /**
     * Gets the character(s) to use for quoting single string values, ex: "quoted string" uses ".
     */

    public char getTextQualifier() {
        return this.textQualifier;
    }

    public void setTextQualifier(char textQualifier) {
        this.textQualifier = textQualifier;
    }

    /**
     * Gets the character to use for delimiting rows. When unset, CR and LF delimit rows.
     */

    public char getRowDelimiter() {
        return this.rowDelimiter;
    }

    public void setRowDelimiter(char rowDelimiter) {
        this.rowDelimiter = rowDelimiter;
    }

    /**
     * Gets the character to use for delimiting fields, ex: part1,part2\tpart3\tpart4 uses \t
     */

    public char getFieldDelimiter() {
        return this.fieldDelimiter;
    }

    public void setFieldDelimiter(char fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    /**
     * Gets an alternate field delimiter, or the field delimiter when none is set.
     */
    public char getAltFieldDelimiter() {
        // A '\0' alternate means none is set, so the field delimiter is returned in its place.
        return altFieldDelimiter == '\0' ? getFieldDelimiter() :  altFieldDelimiter;
    }

    public void setAltFieldDelimiter(char altFieldDelimiter) {
        this.altFieldDelimiter = altFieldDelimiter;
    }

    /**
     * Default delimiter detection. Use getter for custom handling
     */
    public boolean isDelimiter(char letter) {
        // The text qualifier, sub-delimiter and release char are not counted here;
        // isDelimiterOrQualifier and isAnyDelimiter add them.
        return (isRowDelimiter(letter)
                || letter == getFieldDelimiter()
                || letter == getNestedQualifier()
                || letter == getAltFieldDelimiter());
    }

    public boolean isEmpty() {
        return rowDelimiter == '\0' && fieldDelimiter == '\0' && textQualifier == '\0' && subDelimiter == '\0' && nestedQualifier == '\0' && releaseChar == '\0' && altFieldDelimiter == '\0';
    }

    public boolean isDelimiterOrQualifier(char letter) {
        return (isTextQualifier(letter) || isDelimiter(letter));
    }

    public boolean isAnyDelimiter(char letter) {
        return (isSubDelimiter(letter) || isDelimiterOrQualifier(letter));
    }

    public boolean isRowDelimiter(char letter) {
        // With no row delimiter set, both CR and LF end a row. Once one is set, only that char
        // does.
        return ((letter == getRowDelimiter()) || ((getRowDelimiter() == '\0') && ((letter == '\r') || (letter == '\n'))));
    }

    public boolean isReleaseChar(char letter) {
        return (letter == getReleaseChar());
    }

    public boolean isTextQualifier(char letter) {
        return (letter == getTextQualifier());
    }

    public boolean isSubDelimiter(char letter) {
        return (letter == getSubDelimiter());
    }

    /**
     * Comparison helpers
     */
    public boolean isSpecialChar(char letter) {
        // Unset delimiters are '\0', so a NUL char counts as special whenever any delimiter is
        // unset. Unlike isRowDelimiter, CR and LF are not special here when no row delimiter is
        // set.
        return (letter == getRowDelimiter()) || (letter == getFieldDelimiter()) || (letter == getNestedQualifier())
                || (letter == getReleaseChar()) || (letter == getTextQualifier()) || (letter == getSubDelimiter()
                || (letter == getAltFieldDelimiter()));
    }

    /**
     * Escapes the field into the given StringBuilder
     */
    public void escapeInto(final String fieldvalue, StringBuilder sb) {
        // A null value appends nothing.
        if (fieldvalue == null) {
            return;
        }
        int len = fieldvalue.length();
        for (int i = 0; i < len; i++) {
            char c = fieldvalue.charAt(i);
            // Each special char, the release char included, is prefixed with the release char.
            // With release '?' and field ',', "a,b?" becomes "a?,b??".
            if (isSpecialChar(c)) {
                // Without a release char the value cannot be escaped, so ApiException 1099 is
                // thrown. Chars before the offending one are already in sb.
                if (getReleaseChar() == '\0') {
                    String msg = "A delimiter is present in the document (" + c + "), but no release character has been set, or this standard does not support it. If the standard allows for a release character, define it, or remove the delimiter (" +
                            c + ") from the values to translate this document.";
                    throw new ApiException(1099, msg);
                }
                sb.append(getReleaseChar()).append(c);
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Copies the base settings first, then every delimiter, unset ones included.
     */
    public void copyFrom(DelimiterSyntax other) {
        super.copyFrom(other);
        rowDelimiter = other.rowDelimiter;
        fieldDelimiter = other.fieldDelimiter;
        textQualifier = other.textQualifier;
        subDelimiter = other.subDelimiter;
        nestedQualifier = other.nestedQualifier;
        releaseChar = other.releaseChar;
        altFieldDelimiter = other.altFieldDelimiter;
    }
}
