package ZenneVia;

import java.util.Map;

/**
 * What the SQL functions and the evaluation of a statement read from the statement that runs them.
 */
public interface ExecutionContext {

    /** Values known before the query runs, by name: zero-argument functions and session variables. */
    Map<String, Object> getConstants();

    /** Whether text comparisons distinguish upper and lower case. */
    boolean isCaseSensitive();
}
