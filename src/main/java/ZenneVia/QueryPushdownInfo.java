package ZenneVia;

import java.util.Hashtable;
import java.util.List;

/**
 * What a provider table can run of a query (ClauseCollector tells it for Smartsheet).
 */
public interface QueryPushdownInfo {

    SupportLevel getSupportLevel();

    // the select items the provider computes itself, null when none
    List<Object> getItems();

    // the names the provider gives the items it computes, null when none
    Hashtable<Object, Object> getMappings();

    // the clauses the provider cannot run, each with the parts of it that are beyond it
    Hashtable<ClauseType, List<Object>> getClauses();
}
