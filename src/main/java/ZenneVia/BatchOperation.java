package ZenneVia;

/**
 * What an UPSERT does with a row: insert it, update the sheet's row with its key, or neither (the row
 * can't be told, e.g. it has no key value).
 */
public enum BatchOperation {
    INSERT, UPDATE, UN_SUPPORTED
}
