package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The session and connection wrappers: engine events reach the caller's listener; the mode names. */
class SessionWrappersTest {

    private final List<String> heard = new ArrayList<String>();

    // a listener of the given interface that notes each event it hears
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            heard.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return null;
        }));
    }

    @Test
    void eachWrapperPassesItsEngineEventsToItsListener() {
        byte[] data = { 1, 2 };
        boolean[] flags = { true };
        new SessionConfigWrapper(recorder(SessionListener.class)).onListRequest("t", "c", "s", new int[] { 3 },
                new String[] { "r" }, new String[0], new String[] { "i" });
        new DefaultSettings(recorder(SessionListener.class)).onStatus("a", "b");
        new ClientSessionBridge(recorder(SessionListener.class)).onRecord(data, "r", "p", "u", flags);
        new ForwardingSessionListener(recorder(SessionListener.class)).sendLongBytes("p", 5L, data);
        new SessionWrapper(recorder(SessionCallback.class)).onCellUpdate("t", 1, 2, "v", flags);
        new SessionClient(recorder(SessionCallbacks.class)).onRange(1, 2L, 3L, 4);
        new ConnectionAdapter(recorder(ConnectionListener.class)).onCode(7, "x");
        new ConnectionWrapper(recorder(ConnectionListener.class)).onCode(7);
        new SecureConnectionAdapter(recorder(SecureConnectionListener.class)).onConnected();
        new ChannelClient(recorder(StreamCallbacks.class)).onBlock(data, "s", 8L, 9);
        assertEquals(List.of("onListRequest[t, c, s, [3], [r], [], [i]]", "onStatus[a, b]",
                "onRecord[[1, 2], r, p, u, [true]]", "sendLongBytes[p, 5, [1, 2]]", "onCellUpdate[t, 1, 2, v, [true]]",
                "onRange[1, 2, 3, 4]", "onCode[7, x]", "onCode[7]", "onConnected[]", "onBlock[[1, 2], s, 8, 9]"), heard);

        // without a listener the events go nowhere
        new SessionConfigWrapper().onStatus("a", "b");
        new ClientSessionBridge().onNotice("n");
        new ForwardingSessionListener().sendNotice("n");
        new SessionWrapper().onRowChanged(1);
        new SessionClient().onCode(1);
        new ConnectionAdapter().onLevel(1);
        new ConnectionWrapper().onValue(1);
        new SecureConnectionAdapter().onConnected();
        new ChannelClient().onStatus(1);
    }

    @Test
    void modeNamesAndAModeWithoutOne() {
        SessionConfigWrapper settings = new DefaultSettings();
        assertEquals("NONE", settings.getModeName());
        settings.setMode(1);
        assertEquals("IMPLICIT", settings.getModeName());
        settings.setMode(7);
        RuntimeProtocolException e = assertThrows(RuntimeProtocolException.class, settings::getModeName);
        assertEquals("The Enum value '7' is invalid.", e.getMessage());
        assertInstanceOf(ApiException.class, e.getCause());
    }
}
