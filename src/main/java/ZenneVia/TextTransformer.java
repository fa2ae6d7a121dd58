/*
 * Synchronous wrapper over a TextEngine. The constructor registers this object as the engine's
 * callback and applies fixed defaults. process passes text through the engine and rethrows its
 * checked ApiException as RuntimeProtocolException. Callbacks reach the optional TextListener
 * given at construction.
 */
package ZenneVia;

public class TextTransformer implements TextListener {

    private TextEngine engine = null;
    private TextListener listener = null;

    public TextTransformer() {
        this(null);
    }

    public TextTransformer(TextListener listener) {
        this(listener, null);
    }

    public TextTransformer(TextListener listener, Object self) {
        this.listener = listener;

        try {
            // self, when non-null, replaces this object as the engine's second argument, while
            // this object remains the callback.
            this.engine = new TextEngine(this, self != null ? self : this);
            this.engine.init = true;
            this.engine.setAsync(false);
            this.engine.setPrefix("");
            // The size default works out to 11 * 8 = 88.
            this.engine.setSize(11 * Double.BYTES);
            this.engine.setSuffix("");
            this.engine.setLabel("");
            this.engine.setTag("");
            this.engine.setTimeout(60);
            this.engine.setName("");
            this.engine.setVerbose(false);
        } catch (ApiException ignored) {
        }

       // Cleared after the defaults even if a setter threw, because that exception is discarded.
       this.engine.init = false;
    }

    public String process(String text) {
        try {
            // Returns the engine's output text for the input.
            return this.engine.processText(text);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Each callback forwards only when a listener was supplied; otherwise the event is dropped.
     */
    @Override
    public void onError(int severity, String text) {
        if (this.listener != null) {
            this.listener.onError(severity, text);
        }

    }

    @Override
    public void onLog(int status, String operation, String name) {
        if (this.listener != null) {
            this.listener.onLog(status, operation, name);
        }

    }

    @Override
    public void onStatus(int position, String text) {
        if (this.listener != null) {
            this.listener.onStatus(position, text);
        }

    }
}
