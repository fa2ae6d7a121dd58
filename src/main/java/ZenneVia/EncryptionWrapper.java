/*
 * Thin synchronous front end over a CryptoEngine. The constructor creates the engine with this
 * object as its callback and loads a fixed set of defaults. setMessage and process pass work to
 * the engine and turn its checked ApiException into RuntimeProtocolException. Each callback the
 * engine raises is relayed to the optional CryptoListener given at construction.
 */
package ZenneVia;

public class EncryptionWrapper implements CryptoCallback {

    private CryptoEngine engine = null;
    private CryptoListener listener = null;

    public EncryptionWrapper() {
        this(null);
    }

    public EncryptionWrapper(CryptoListener listener) {
        this(listener, null);
    }

    /**
     * self, when non-null, is handed to the engine in place of this wrapper as the second
     * constructor argument. The wrapper itself is always the callback.
     */
    public EncryptionWrapper(CryptoListener listener, Object self) {
        this.listener = listener;

        try {
            this.engine = new CryptoEngine(this, self != null ? self : this);
            // init stays true only while the defaults below are applied and is cleared afterwards.
            // Defaults include 3DES, SHA256, three iterations, armor and padding on, and a timeout
            // of 60.
            this.engine.init = true;
            this.engine.setAsymmetric(false);
            this.engine.setKeyLength(0);
            this.engine.setHeader("");
            this.engine.setFooter("");
            this.engine.setPrefix("");
            this.engine.setAlgorithm("3DES");
            this.engine.setSalt("");
            this.engine.setMode(0);
            this.engine.setArmor(true);
            this.engine.setStrict(false);
            this.engine.setPassword("");
            this.engine.setKey("");
            this.engine.setIv("");
            this.engine.setPadding(true);
            this.engine.setOutputFormat(0);
            this.engine.setTag("");
            this.engine.setLabel("");
            this.engine.setSeed("");
            this.engine.setRounds(0);
            this.engine.setDigest("SHA256");
            this.engine.setCount(0);
            this.engine.setIterations(3);
            this.engine.setName("");
            this.engine.setTimeout(60);
        } catch (ApiException ignored) {
        }

        // Runs whether or not one of the setters threw, because the catch above discards the
        // ApiException.
        this.engine.init = false;
    }

    /**
     * Wraps the plain text in a TextMessage and processes it at once. An engine failure surfaces
     * as an unchecked RuntimeProtocolException.
     */
    public void setMessage(String message) {
        try {
            this.engine.process(new TextMessage(message));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Same as the single-string overload, but builds the TextMessage from a severity and three
     * text fields.
     */
    public void setMessage(int severity, String request, String error, String entity) {
        try {
            this.engine.process(new TextMessage(severity, request, error, entity));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns whatever text the engine produces for the input, with failures rethrown unchecked.
     */
    public String process(String text) {
        try {
            return this.engine.processText(text);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Every callback forwards only when a listener was supplied. With the no-argument constructor,
     * every event is dropped silently.
     */
    @Override
    public void onLog(String field, int severity, String text) {
        if (this.listener != null) {
            this.listener.onLog(field, severity, text);
        }

    }

    @Override
    public void onEndTransfer(int number) {
        if (this.listener != null) {
            this.listener.onEndTransfer(number);
        }

    }

    @Override
    public void onError(int position, String text) {
        if (this.listener != null) {
            this.listener.onError(position, text);
        }

    }

    @Override
    public void onStatus(int position, String text) {
        if (this.listener != null) {
            this.listener.onStatus(position, text);
        }

    }

    @Override
    public void onServerAuthentication(byte[] bytes, String requester, String signature, String filter, boolean[] redactions) {
        if (this.listener != null) {
            this.listener.onServerAuthentication(bytes, requester, signature, filter, redactions);
        }

    }

    @Override
    public void onSslStatus(String text) {
        if (this.listener != null) {
            this.listener.onSslStatus(text);
        }

    }

    @Override
    public void onStartTransfer(int value) {
        if (this.listener != null) {
            this.listener.onStartTransfer(value);
        }

    }

    @Override
    public void onTransfer(int requestId, long bookmark, int length, byte[] text) {
        if (this.listener != null) {
            this.listener.onTransfer(requestId, bookmark, length, text);
        }

    }
}
