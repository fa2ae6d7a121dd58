package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine wrappers: JSON written, text escaped and unescaped, events reaching the caller's listener, refused values. */
class EngineWrappersTest {

    @Test
    void jsonWriterAdapterWritesJson() {
        JsonWriterAdapter writer = new JsonWriterAdapter();
        writer.writeString("say \"hi\"\n");
        writer.writeMessage(2, "id", "row", null);
        assertEquals("\"say \\\"hi\\\"\\n\"\n{\"type\":2,\"key\":\"id\",\"category\":\"row\",\"value\":null}",
                writer.readString("OutputData"));
    }

    @Test
    void escapedTextIsUnescapedBack() {
        String text = "a\"b\\c\n\t\u0001\u00e9";
        String escaped = new DelimiterEscaper().escape(text);
        assertEquals("a\\\"b\\\\c\\n\\t\\u0001\u00e9", escaped);
        assertEquals(text, new LogForwarder().unescape(escaped));
    }

    @Test
    void wrappersRefuseInvalidEnumValues() {
        ClientSettings settings = new ClientSettings();
        RuntimeProtocolException e = assertThrows(RuntimeProtocolException.class,
                () -> settings.setFirewallType((String) null));
        assertEquals("The Enum string value can't be null.", e.getMessage());
        e = assertThrows(RuntimeProtocolException.class, () -> settings.setProxySsl("SOMETIMES"));
        assertEquals("The Enum string value 'SOMETIMES' is invalid.", e.getMessage());
        SessionConfigWrapper session = new DefaultSettings();
        session.setMode(7);
        e = assertThrows(RuntimeProtocolException.class, session::getModeName);
        assertEquals("The Enum value '7' is invalid.", e.getMessage());
        assertInstanceOf(ApiException.class, e.getCause());
    }

    // A stored response replayed through the ResponseFile option: its headers and body reach the listener.
    @Test
    void as4ResponseFileReachesTheListener(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("response.txt");
        Files.write(file, "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 5\r\n\r\nhello, more"
                .getBytes(StandardCharsets.ISO_8859_1));
        List<String> calls = new ArrayList<>();
        AS4ClientSession session = new AS4ClientSession(recorder(ClientListener.class, calls), null);
        assertEquals("", session.config("ResponseFile=" + file));
        assertEquals(List.of("onHeader[Content-Type, text/xml]", "onHeader[Content-Length, 5]", "onStartTransfer[1]",
                "onTransfer[1, 5, 100, [104, 101, 108, 108, 111]]", "onEndTransfer[1]"), calls);
        assertEquals("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 5\r\n",
                session.config("ResponseHeaders"));
    }

    @Test
    void wrappersPassEachEventToTheirListener() throws Exception {
        forwards(SshSessionAdapter.class, SshListener.class, 17);
        forwards(As4MessageClient.class, As4EventHandler.class, 5);
        forwards(ClientSettings.class, ClientEventHandler.class, 11);
        forwards(ClientWrapper.class, ClientListener.class, 5);
        forwards(AS4ClientSession.class, ClientListener.class, 12);
        forwards(SqlEngineBridge.class, EngineListener.class, 3);
        forwards(JsonWriterAdapter.class, WriterListener.class, 10);
        forwards(DelimiterEscaper.class, TunnelListener.class, 2);
        forwards(TextTransformer.class, TextListener.class, 3);
        forwards(ParserEventForwarder.class, TransferEventListener.class, 2);
        forwards(StreamEventAdapter.class, StreamEventListener.class, 3);
        forwards(LogForwarder.class, EventListener.class, 12);
        forwards(SessionConfigWrapper.class, SessionListener.class, 9);
        forwards(ClientSessionBridge.class, SessionListener.class, 2);
        forwards(ForwardingSessionListener.class, SessionListener.class, 13);
        forwards(SessionWrapper.class, SessionCallback.class, 5);
        forwards(SessionClient.class, SessionCallbacks.class, 10);
        forwards(ConnectionAdapter.class, ConnectionListener.class, 8);
        forwards(ConnectionWrapper.class, ConnectionListener.class, 14);
        forwards(SecureConnectionAdapter.class, SecureConnectionListener.class, 8);
        forwards(ChannelClient.class, StreamCallbacks.class, 5);
    }

    // Fires each event the wrapper has for the listener (on* itself, or its fire* twin; not the do-nothing defaults of
    // a listener several wrappers share) on a wrapper made without a listener and on one made with a recording
    // listener, which must get it with the same arguments.
    private static void forwards(Class<?> wrapperType, Class<?> listenerType, int events) throws Exception {
        List<String> calls = new ArrayList<>();
        Object listener = recorder(listenerType, calls);
        boolean as4 = wrapperType == AS4ClientSession.class;
        Object bare = as4 ? new AS4ClientSession(null, null) : wrapperType.getConstructor().newInstance();
        Object wrapper = as4 ? new AS4ClientSession(listener, null)
                : wrapperType.getConstructor(listenerType).newInstance(listener);
        int fired = 0;
        for (Method event : listenerType.getMethods()) {
            Method method = find(wrapperType, event);
            if (method != null) {
                Object[] args = sample(event.getParameterTypes());
                method.invoke(bare, args);
                method.invoke(wrapper, args);
                assertEquals(event.getName() + Arrays.deepToString(args), calls.get(calls.size() - 1));
                fired++;
            }
        }
        assertEquals(events, fired, wrapperType.getSimpleName());
        assertEquals(events, calls.size(), wrapperType.getSimpleName());
    }

    private static Method find(Class<?> wrapperType, Method event) {
        for (String name : new String[] {event.getName(), "fire" + event.getName().substring(2)}) {
            try {
                Method method = wrapperType.getMethod(name, event.getParameterTypes());
                if (!method.getDeclaringClass().isInterface()) {
                    return method;
                }
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        return null;
    }

    // Distinct values per position, so swapped arguments show.
    private static Object[] sample(Class<?>[] types) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            args[i] = t == int.class ? (Object) (i + 1) : t == long.class ? (Object) (i + 100L)
                    : t == boolean.class ? (Object) true : t == String.class ? "s" + i
                    : t == byte[].class ? new byte[] {(byte) i} : t == String[].class ? new String[] {"a" + i}
                    : t == int[].class ? new int[] {i}
                    : new boolean[] {true};
        }
        return args;
    }

    private static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            calls.add(m.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return null;
        }));
    }
}
