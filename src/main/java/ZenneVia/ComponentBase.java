package ZenneVia;

/** Base of the bundled components, created with the event sink and the owner (neither is used here). */
public class ComponentBase {
    public ComponentBase(Object events, Object owner) {
    }
}
