// Stand-in for the outside expression engine that SqlEngineBridge drives. Its callers show no evaluation, so it keeps
// the settings it is given and answers config from them.
package ZenneVia;

public class ExpressionEngine extends SettingsEngine {

    public ExpressionEngine(EngineListener events, Object owner) {
    }

    public void setEnabled(boolean value) { set("Enabled", value); }

    public void setMode(int value) { set("Mode", value); }

    public void setCommand(String value) { set("Command", value); }
}
