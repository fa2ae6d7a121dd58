// Stand-in for the outside session engine's base class (SessionEngine extends it): it keeps these settings too.
package ZenneVia;

public abstract class SessionEngineBase extends SettingsEngine {

    public void setLocation(String location) { set("Location", location); }

    public void setAutoReset(boolean autoReset) { set("AutoReset", autoReset); }

    // "Name=Value"
    public void setProperty(String text) {
        config(text);
    }
}
