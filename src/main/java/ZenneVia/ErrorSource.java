package ZenneVia;

/**
 * Where an error message came from.
 */
public enum ErrorSource {
    // A response of the HTTP service.
    HTTP
}
