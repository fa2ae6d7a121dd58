/*
 * Wraps a KdfEngine with synchronous setters and operations. The constructor creates the engine
 * with this object as its progress callback and applies fixed defaults inside an init bracket.
 * Each setter and operation turns the engine's checked ApiException into RuntimeProtocolException.
 * onError and onProgress relay to the optional listener given at construction.
 */
package ZenneVia;

public class KeyDerivationCipher implements ProgressListener {

    private KdfEngine engine = null;
    private ProgressListener listener = null;

    public KeyDerivationCipher() {
        this(null);
    }

    public KeyDerivationCipher(ProgressListener listener) {
        this(listener, null);
    }

    public KeyDerivationCipher(ProgressListener listener, Object self) {
        this.listener = listener;

        try {
            // self, when non-null, replaces this object as the engine's second argument, while
            // this object stays the callback.
            this.engine = new KdfEngine(this, self != null ? self : this);
            // init is true only while the defaults are applied. Defaults include KDF2, an
            // iteration count of 2, and empty salt, key, data and tag arrays.
            this.engine.init = true;
            this.engine.setCache(false);
            this.engine.setAction(1);
            this.engine.setCipher(0);
            this.engine.setIterationCount(2);
            this.engine.setForeign(false);
            this.engine.setSalt(new byte[0]);
            this.engine.setKey(new byte[0]);
            this.engine.setCounter(2);
            this.engine.setPrefix("");
            this.engine.setData(new byte[0]);
            this.engine.setTag(new byte[0]);
            this.engine.setAlgorithm("KDF2");
            this.engine.setRounds(2);
            this.engine.setLabel("");
            this.engine.setVerbose(false);
            this.engine.setStrict(false);
        } catch (ApiException ignored) {
        }

        // Cleared even when a default setter threw, since the catch discards ApiException.
        this.engine.init = false;
    }

    public void setIterationCount(int value) {
        try {
            this.engine.setIterationCount(value);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the engine's current result directly, with no conversion.
     */
    public byte[] getResult() {
        return this.engine.getResult();
    }

    public void setData(String value) {
        try {
            // The string is turned into bytes with the engine's charset at the moment of the call.
            // A later charset change does not re-encode data already set.
            this.engine.setData(CodecUtils.getBytes(value, this.engine.getCharset()));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setPassword(String value) {
        try {
            // The password goes to the engine's key store rather than to the engine's own
            // settings.
            this.engine.getKeyStore().setPassword(value);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public String process(String text) {
        try {
            return this.engine.processText(text);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Asks the engine to complete; its failure is rethrown unchecked.
     */
    public void finish() {
        try {
            this.engine.finish();
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Both callbacks forward only when a listener exists; otherwise events are dropped.
     */
    @Override
    public void onError(int severity, String text) {
        if (this.listener != null) {
            this.listener.onError(severity, text);
        }

    }

    @Override
    public void onProgress(long position, int progress) {
        if (this.listener != null) {
            this.listener.onProgress(position, progress);
        }

    }
}
