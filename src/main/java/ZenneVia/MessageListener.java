package ZenneVia;

/** Receives a component's messages with their level (SignatureAlgorithmMapper). */
public interface MessageListener {
    void onMessage(String message, int level);
}
