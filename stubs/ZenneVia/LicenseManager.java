package ZenneVia;

/**
 * The licence stand-in: it stands in for the vendor's licence component, which can't be had. It accepts no
 * key: isValidKey is false for every key and validate always throws the licence error, so a connection is
 * never licensed (prepared and callable statements are refused; see LicensedConnection).
 */
public final class LicenseManager {
    static final String MESSAGE = "Could not find a valid license for using Smartsheet JDBC driver. "
            + "To get one, buy a license or request a trial key from the driver's vendor and set it in the "
            + "RTK connection property.";

    private LicenseManager() {
    }

    // the category (PRO, ENT, ...) of the installed licence: none, as no licence key is valid
    public static String getCategory() {
        return null;
    }

    // whether the product key is a valid licence key: no key is
    public static boolean isValidKey(String key) {
        return false;
    }

    /**
     * Checks the licence of a product for the caller, with the runtime key (rtk) and whether a product key
     * was given (state would receive the licence state). Always throws the licence error.
     */
    public static void validate(int product, Class<?> caller, String rtk, boolean hasKey, int[] state)
            throws ProviderSqlException {
        throw new ProviderSqlException(new SqlMessage(MESSAGE));
    }
}
