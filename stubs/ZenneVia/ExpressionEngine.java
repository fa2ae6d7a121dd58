// Stand-in for the outside expression engine that SqlEngineBridge drives. Its callers show no evaluation, so it keeps
// the settings it is given and answers config from them.
package ZenneVia;

public class ExpressionEngine extends SettingsStandIn {
    public boolean initializing;

    public ExpressionEngine(EngineListener events, Object owner) {
    }

    public void setEnabled(boolean value) { keep("Enabled", value); }

    public void setMode(int value) { keep("Mode", value); }

    public void setCommand(String value) { keep("Command", value); }
}
