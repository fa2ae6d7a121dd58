package ZenneVia;

/** Base of the bundled components: keeps the event sink and the owner the component was created for. */
public class ComponentBase {
    protected final Object events;
    protected final Object owner;

    public ComponentBase(Object events, Object owner) {
        this.events = events;
        this.owner = owner;
    }
}
