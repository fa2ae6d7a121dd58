package ZenneVia;

/** Base of the protocol states (StreamState). */
public abstract class BaseState {
}
