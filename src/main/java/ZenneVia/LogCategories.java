package ZenneVia;

/**
 * The categories of the lines in the connection's log (see DriverLogger).
 */
public final class LogCategories {
    // the licence check of the connection
    public static final String LICENSE = "License";

    private LogCategories() {
    }
}
