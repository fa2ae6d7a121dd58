/*
 * Checks the byte encodings that the AMQP-related classes produce, comparing each encode result as
 * lowercase hex with an expected string, and reads fields back through the getters. Most tests
 * build an object, set its fields, encode it and compare the hex, sometimes only a prefix of it.
 * The last test drives StreamState instead: it numbers entries as they are added, and signals a
 * child after ticks.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** AMQP 1.0 encodings checked against the spec's bytes (part 1 types, part 2/3 definitions). */
class AmqpTypesTest {

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    private static String hex(String s) {
        // The strings used here are ASCII, so the platform default charset used by getBytes does
        // not change their bytes.
        return HexFormat.of().formatHex(s.getBytes());
    }

    @Test
    void outcomesEncodeAndReadBack() {
        ModifiedOutcome o = new ModifiedOutcome();
        assertEquals("00532445", hex(o.encode())); // accepted: described 0x24, list0
        o.setState(2);
        assertEquals("00532645", hex(o.encode())); // released

        // Setters are used only after setInEvent(true); the second test shows a setter being
        // refused before that.
        o.setInEvent(true);
        o.setState(1);
        o.setErrorCondition("amqp:internal-error");
        o.setErrorDescription("boom");
        // rejected: list8 of one error (0x1d: symbol condition, string description)
        assertEquals("005325c0220100531dc01c02a313" + hex("amqp:internal-error") + "a104" + hex("boom"), hex(o.encode()));
        assertEquals("amqp:internal-error", o.getErrorCondition());
        assertEquals("boom", o.getErrorDescription());

        // reset clears the earlier error, which the final assertion confirms by expecting an empty
        // condition rather than the old text.
        o.reset();
        o.setInEvent(true);
        o.setState(3);
        o.setDeliveryFailed(true);
        o.setAnnotations("{\"x-opt-a\":\"b\"}");
        // modified: delivery-failed true, undeliverable-here false, message-annotations map8 with a symbol key
        assertEquals("005327c012034142" + "c10d02a307" + hex("x-opt-a") + "a10162", hex(o.encode()));
        assertTrue(o.isDeliveryFailed());
        assertFalse(o.isUndeliverableHere());
        assertEquals("{\"x-opt-a\":\"b\"}", o.getAnnotations(false));
        assertEquals("", o.getErrorCondition());
    }

    @Test
    void outcomeRefusesSettersOutsideTheEventAndBadAnnotations() {
        ModifiedOutcome o = new ModifiedOutcome();
        // The test checks the ApiException error code, not its message.
        assertEquals(606, assertThrows(ApiException.class, () -> o.setDeliveryFailed(true)).getErrorCode());
        o.setInEvent(true);
        o.setState(3);
        // The setter accepts malformed annotation text; the failure appears only when encode runs.
        o.setAnnotations("{oops");
        assertEquals(202, assertThrows(ApiException.class, o::encode).getErrorCode());
    }

    @Test
    void attachAndDetachEncodeTheirFields() {
        SettingsRecord attach = new SettingsRecord();
        attach.setKeyName("l");
        attach.setIncluded(true);
        attach.setFileSize(1024);
        // attach 0x12: name, null handle, role true, seven nulls, max-message-size as a full ulong (0x80)
        assertEquals("005312c0160ba1016c4041" + "40".repeat(7) + "800000000000000400", hex(attach.encode()));
        assertEquals("l", attach.getKeyName());
        // The values read back through differently named accessors: setIncluded shows up as
        // isReadOnly, and in the detach below, setSize shows up as getFlags.
        assertTrue(attach.isReadOnly());
        assertEquals(1024L, attach.getFileSize());
        assertTrue(attach.isWalMode());

        RecordHeader detach = new RecordHeader();
        detach.setSize(1);
        detach.setActive(true);
        assertEquals("005316c004025201" + "41", hex(detach.encode())); // detach 0x16: smalluint handle, closed
        assertEquals(1L, detach.getFlags());
        // The type stays null until setChild places a StringAttribute at index 2.
        assertNull(detach.getType());
        detach.setChild(new StringAttribute("amqp:link:detach-forced", null), 2);
        assertEquals("amqp:link:detach-forced", detach.getType().getValue());
    }

    @Test
    void applicationPropertiesTakeMap32WhenTheBodyOutgrowsMap8() {
        ByteRecord props = new ByteRecord();
        // Index 0 holds the key and index 1 holds the value; setting index 1 again later replaces
        // the value.
        props.setElement(Attribute.fromText("k"), 0);
        props.setElement(Attribute.fromText("v"), 1);
        assertEquals("005374c10702a1016ba10176", hex(props.encode()));
        // Only the first 40 hex characters (20 bytes) are compared, so the 300-character string
        // itself is not spelled out.
        props.setElement(Attribute.fromText("x".repeat(300)), 1);
        // map32: 4-byte size (3 + 5 + 300 + 4) and count, the string as str32 (0xb1)
        assertEquals("005374d10000013800000002a1016bb10000012c", hex(props.encode()).substring(0, 40));
    }

    @Test
    void streamStateNumbersEntriesAndSignalsChildrenWhenNothingIsPending() {
        StreamState state = new StreamState();
        StreamEntry first = new StreamEntry();
        StreamEntry second = new StreamEntry();
        state.addEntry(first);
        state.addEntry(second);
        // addEntry numbers entries from 0 in the order they are added, and findEntry and
        // removeEntry look entries up by that number.
        assertEquals(1L, second.getSequence());
        assertSame(first, state.findEntry(0L));
        state.removeEntry(0L);
        assertNull(state.findEntry(0L));

        List<Integer> signals = new ArrayList<>();
        state.addChild(new ChildStream() {
            public long getId() {
                return 7L;
            }

            public void signal(int event) {
                signals.add(event);
            }
        });
        // With two pending, the first tick sends nothing and the second delivers event 1 to the
        // child exactly once.
        state.setPending(2);
        state.tick();
        assertTrue(signals.isEmpty());
        state.tick();
        assertEquals(List.of(1), signals);
        assertEquals(7L, state.findChild(7L).getId());
    }
}
