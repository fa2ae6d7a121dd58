package ZenneVia;

import java.util.List;

/**
 * A listing that RetryingRequest fetches, sending it again when the service asks to wait.
 */
public interface TableListProvider {

    /**
     * A retry calls this again, and getResults then reflects only that latest call.
     */
    void fetch() throws Exception;

    // The rows the last fetch collected.
    List<ParameterSource> getResults() throws Exception;
}
