// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the interface of
// a feature whose use needs a licence; the host's start calls it (see ListenerBase.start).
package ZenneVia;

/**
 * A feature that needs a licence of certain categories.
 */
public interface LicensedFeature {

    // throws the licence error unless the category of the installed licence allows the feature
    void checkLicense(String categoryCode, String licenseType) throws Exception;
}
