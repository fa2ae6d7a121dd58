/*
 * Holds one AMQP value as a small tree: primitives carry code and value, lists and maps hold child
 * Attributes in elements, and a described type also has a descriptor. Values are made through the
 * static factories, linked with setElement and setDescriptor, and turned into bytes by encode,
 * which recurses through write, getBody and count. parseJson and toJson map between the same tree
 * and JSON through a shared Jackson ObjectMapper. A map's elements alternate key, value, so its
 * entry count is half the element count, and any odd trailing key is ignored. Element slots never
 * hold a Java null; a null Attribute fills unset and cleared positions.
 */
package ZenneVia;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An AMQP 1.0 value (part 1, "Types"): null, boolean, uint, ulong, int, long, double, string, symbol, a list or
 * a map, or a described type (0x00, a descriptor, then its list or map of fields: the outcomes, error, attach,
 * detach, application-properties). encode() gives its bytes in the smallest encoding that fits. AmqpValue,
 * BaseRecord and SettingsBase are this class under the names their users give it; the members at
 * the end are this class's members under the names those users call them by.
 */
public class Attribute {
    // the primitive types, by their widest constructor
    static final int NULL = 0x40, BOOLEAN = 0x56, UINT = 0x70, ULONG = 0x80, INT = 0x71, LONG = 0x81,
            DOUBLE = 0x82, STRING = 0xb1, SYMBOL = 0xb3;
    // the compound formats: list0, list8, list32, map8, map32
    static final int LIST0 = 0x45, LIST8 = 0xc0, LIST32 = 0xd0, MAP8 = 0xc1, MAP32 = 0xd1;
    private static final ObjectMapper JSON = new ObjectMapper();

    private int code = NULL;        // a primitive type above, or a compound format
    private Object value;           // Boolean, Long, Double or String
    private Attribute descriptor;
    private final Vector<Attribute> elements = new Vector<>(); // a list's items, or a map's keys and values in turn
    /**
     * Changed only by parseJson and reset; the other methods ignore it.
     */
    private boolean valid = true;

    /**
     * A null value leaves the code at NULL, so fromText(null) encodes as 0x40 rather than as an
     * empty string.
     */
    private static Attribute of(int code, Object value) {
        Attribute a = new Attribute();
        if (value != null) {
            a.code = code;
            a.value = value;
        }
        return a;
    }

    public static Attribute createUlong(long value) {
        return of(ULONG, value);
    }

    public static Attribute createBoolean(boolean value) {
        return of(BOOLEAN, value);
    }

    public void setDescriptor(Attribute descriptor) {
        this.descriptor = descriptor;
    }

    // -1 when this is not a described type
    public long getDescriptorCode() {
        // A descriptor holding a symbol has a String value, so this also gives -1 for it.
        return readLong(this.descriptor, -1L);
    }

    public void setFormatCode(int formatCode) {
        this.code = formatCode;
    }

    // an element not set is null
    public Attribute getElement(int index) {
        // An index past the end gives a new null Attribute that is not stored, so changes to it do
        // not reach this value.
        return index < this.elements.size() ? this.elements.get(index) : new Attribute();
    }

    public void setElement(Attribute element, int index) {
        // Pads with null Attributes so the index exists; setting index 3 on an empty list leaves
        // positions 0 to 2 null.
        while (this.elements.size() <= index) {
            this.elements.add(new Attribute());
        }
        this.elements.set(index, element == null ? new Attribute() : element);
    }

    public boolean isNull() {
        // A described type whose own code is NULL still counts as present.
        return this.descriptor == null && this.code == NULL;
    }

    public boolean getBoolean() {
        return readBoolean(this, false);
    }

    public static String readString(Attribute a, String dflt) {
        return a != null && a.value instanceof String ? (String) a.value : dflt;
    }

    public static long readLong(Attribute a, long dflt) {
        return a != null && a.value instanceof Number ? ((Number) a.value).longValue() : dflt;
    }

    public static boolean readBoolean(Attribute a, boolean dflt) {
        return a != null && a.value instanceof Boolean ? (Boolean) a.value : dflt;
    }

    public static int readInt(Attribute a) {
        // Narrows to int and gives 0 when the value is missing or not a number.
        return (int) readLong(a, 0L);
    }

    // a map's entries with a value (keys as text); empty for anything else
    public static Hashtable<String, Object> tableOf(Attribute map) {
        Hashtable<String, Object> table = new Hashtable<>();
        for (int i = 0; map != null && map.isMap() && i + 1 < map.elements.size(); i += 2) {
            Object v = map.elements.get(i + 1).toObject();
            if (v != null) {
                // Keys go through String.valueOf, so a null key becomes "null", and a repeated key
                // keeps its last value.
                table.put(String.valueOf(map.elements.get(i).value), v);
            }
        }
        return table;
    }

    public boolean flagSet(int index) {
        return !getElement(index).isNull();
    }

    /**
     * Copies references only: the descriptor and the child Attributes are shared with other
     * afterwards.
     */
    public void copyFrom(Attribute other) {
        this.code = other.code;
        this.value = other.value;
        this.descriptor = other.descriptor;
        this.elements.clear();
        this.elements.addAll(other.elements);
    }

    public void reset() {
        // Code, value and descriptor are kept, so a map stays a map, only empty.
        this.elements.clear();
        this.valid = true;
    }

    // a JSON object becomes a map (symbol keys, as message-annotations have them); anything else is not valid
    public void parseJson(String json) {
        try {
            JsonNode node = JSON.readTree(json);
            // A JSON array or scalar leaves this value unchanged and only marks it invalid; a
            // parse error does the same.
            this.valid = node != null && node.isObject();
            if (this.valid) {
                copyFrom(fromJson(node));
            }
        } catch (JsonProcessingException e) {
            this.valid = false;
        }
    }

    public boolean isValid() {
        return this.valid;
    }

    // "" for null; no value made here is binary, so allowBinaryValues changes nothing
    public String toJson(boolean allowBinaryValues) {
        try {
            // The descriptor does not appear in the JSON; only the value, list or map does.
            return isNull() ? "" : JSON.writeValueAsString(toObject());
        } catch (JsonProcessingException e) {
            throw new ApiException(e);
        }
    }

    private static Attribute fromJson(JsonNode node) {
        if (node.isContainerNode()) {
            Attribute a = new Attribute();
            a.code = node.isObject() ? MAP32 : LIST32;
            // fields() yields nothing for an array, so for an array only the forEach below adds
            // items.
            node.fields().forEachRemaining(f -> {
                a.elements.add(of(SYMBOL, f.getKey()));
                a.elements.add(fromJson(f.getValue()));
            });
            if (node.isArray()) {
                node.forEach(item -> a.elements.add(fromJson(item)));
            }
            return a;
        }
        if (node.isNull()) {
            return new Attribute();
        }
        // Tests run in order: boolean, then a number Jackson can convert to an exact integral
        // (LONG), then any other number (DOUBLE); everything else becomes its text as a STRING.
        return node.isBoolean() ? of(BOOLEAN, node.booleanValue()) : node.canConvertToExactIntegral()
                ? of(LONG, node.longValue()) : node.isNumber() ? of(DOUBLE, node.doubleValue()) : of(STRING, node.asText());
    }

    private Object toObject() {
        if (isMap()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i + 1 < this.elements.size(); i += 2) {
                // LinkedHashMap keeps the wire order of the keys; a repeated key keeps the later
                // value.
                map.put(String.valueOf(this.elements.get(i).value), this.elements.get(i + 1).toObject());
            }
            return map;
        }
        if (isList()) {
            List<Object> list = new ArrayList<>();
            this.elements.forEach(e -> list.add(e.toObject()));
            return list;
        }
        // For a primitive this is the Boolean, Long, Double or String itself, and null for NULL.
        return this.value;
    }

    private boolean isMap() {
        return this.code == MAP8 || this.code == MAP32;
    }

    private boolean isList() {
        return this.code == LIST0 || this.code == LIST8 || this.code == LIST32;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        return out.toByteArray();
    }

    // the encoded elements a list or map holds (a described list's trailing nulls are left out)
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count(); i++) {
            this.elements.get(i).write(out);
        }
        return out.toByteArray();
    }

    private int count() {
        int n = this.elements.size();
        // For a described list with elements [a, null, null] this gives 1, so the two trailing
        // null fields are not encoded; plain lists and maps keep every element.
        while (this.descriptor != null && isList() && n > 0 && this.elements.get(n - 1).isNull()) {
            n--;
        }
        return n;
    }

    private void write(ByteArrayOutputStream out) {
        if (this.descriptor != null) {
            out.write(0x00);
            this.descriptor.write(out);
        }
        if (isList() || isMap()) {
            byte[] body = getBody();
            int n = count();
            // An empty list is the single byte 0x45, with no size or count; an empty map still
            // takes the map8 form.
            if (isList() && n == 0) {
                out.write(LIST0);
            } else if (body.length < 255 && n < 256) {
                out.write(isMap() ? MAP8 : LIST8);
                out.write(body.length + 1);
                out.write(n);
            } else {
                out.write(isMap() ? MAP32 : LIST32);
                // The 4-byte size likewise includes the 4-byte count that follows it.
                writeBytes(out, body.length + 4, 4);
                writeBytes(out, n, 4);
            }
            out.write(body, 0, body.length);
        } else if (this.code == BOOLEAN) {
            // Only the one-byte forms 0x41 (true) and 0x42 (false) are written, never 0x56 with a
            // payload.
            out.write((Boolean) this.value ? 0x41 : 0x42);
        } else if (this.code == STRING || this.code == SYMBOL) {
            // The length written is the byte count: a symbol in US-ASCII, a string in UTF-8, so
            // non-ASCII text is longer than its character count.
            byte[] b = ((String) this.value).getBytes(this.code == SYMBOL ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
            // Subtracting 0x10 picks the one-byte-length form (0xb1 becomes 0xa1, 0xb3 becomes
            // 0xa3); for example the string "abc" encodes as A1 03 61 62 63.
            out.write(b.length < 256 ? this.code - 0x10 : this.code);
            writeBytes(out, b.length, b.length < 256 ? 1 : 4);
            out.write(b, 0, b.length);
        } else if (this.code == DOUBLE) {
            out.write(DOUBLE);
            // The IEEE 754 bits of the double, most significant byte first.
            writeBytes(out, Double.doubleToLongBits((Double) this.value), 8);
        } else if (this.code == NULL) {
            out.write(NULL);
        } else {
            // Every remaining code is UINT, ULONG, INT or LONG, and all their factories store a
            // Long.
            writeInteger(out, (Long) this.value);
        }
    }

    // uint0/ulong0 (0x43/0x44) for 0, smalluint/smallulong/smallint/smalllong (0x52/0x53/0x54/0x55) for one byte
    private void writeInteger(ByteArrayOutputStream out, long n) {
        boolean unsigned = this.code == UINT || this.code == ULONG;
        // Zero in an unsigned type takes one byte and no payload.
        if (unsigned && n == 0) {
            out.write(this.code == ULONG ? 0x44 : 0x43);
        } else if (unsigned ? n > 0 && n < 256 : n >= -128 && n < 128) {
            out.write(this.code == UINT ? 0x52 : this.code == ULONG ? 0x53 : this.code == INT ? 0x54 : 0x55);
            out.write((int) n);
        } else {
            out.write(this.code);
            // UINT and INT take 4 bytes, ULONG and LONG take 8.
            writeBytes(out, n, this.code == ULONG || this.code == LONG ? 8 : 4);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, long n, int size) {
        // Big-endian; write(int) keeps only the low 8 bits of each shift, so 300 over 4 bytes
        // gives 00 00 01 2C.
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (n >>> (8 * i)));
        }
    }

    // ---- the members above under their users' names (StringAttribute, RecordHeader, SettingsRecord, ByteRecord)

    public void setTag(Attribute descriptor) {
        setDescriptor(descriptor);
    }

    public void setHeader(Attribute descriptor) {
        setDescriptor(descriptor);
    }

    public static Attribute tagFor(long value) {
        return createUlong(value);
    }

    public static Attribute newTag(long value) {
        return createUlong(value);
    }

    public static Attribute encodeLong(long value) {
        return createUlong(value);
    }

    public static Attribute encodeLongValue(long value) {
        return createUlong(value);
    }

    /**
     * Unlike the ULONG factories around it, this builds a UINT (0x70 family), and encodeInt builds
     * a signed INT.
     */
    public static Attribute newInteger(long value) {
        return of(UINT, value);
    }

    public static Attribute encodeInt(int value) {
        return of(INT, (long) value);
    }

    public static Attribute newBoolean(boolean value) {
        return createBoolean(value);
    }

    public static Attribute encodeBoolean(boolean value) {
        return createBoolean(value);
    }

    /**
     * Builds a SYMBOL (ASCII, 0xa3/0xb3), while fromText and encodeString build a STRING (UTF-8,
     * 0xa1/0xb1).
     */
    public static Attribute fromString(String value) {
        return of(SYMBOL, value);
    }

    public static Attribute fromText(String value) {
        return of(STRING, value);
    }

    public static Attribute encodeString(String value) {
        return of(STRING, value);
    }

    public Attribute getItem(int index) {
        return getElement(index);
    }

    public Attribute getChild(int index) {
        return getElement(index);
    }

    public Attribute getField(int index) {
        return getElement(index);
    }

    public void setItem(Attribute element, int index) {
        setElement(element, index);
    }

    public void setChild(Attribute element, int index) {
        setElement(element, index);
    }

    public void setField(Attribute element, int index) {
        setElement(element, index);
    }

    public static String stringOf(Attribute a, String dflt) {
        return readString(a, dflt);
    }

    public static String textOf(Attribute a, String dflt) {
        return readString(a, dflt);
    }

    public static long toLong(Attribute a, long dflt) {
        return readLong(a, dflt);
    }

    public static long readLongOrZero(Attribute a, long dflt) {
        return readLong(a, dflt);
    }

    /**
     * True for any element that is present and not null, including a boolean false.
     */
    public boolean hasFlag(int index) {
        return flagSet(index);
    }
}
