/*
 * Interface for running prepared queries as one batch and then reading counts, per-index results
 * and errors.
 */
package ZenneVia;

public interface StatementBatch {
void execute( PreparedQuery s, Query l_p ) throws Exception;

void executeWith( PreparedQuery s, Query l_p, ParamMetadata l_m ) throws Exception;

void finish() throws Exception;

int[] getBatchCounts() throws Exception;

int getResult( int l_index );

Exception getError( int l_index );

int size();
}
