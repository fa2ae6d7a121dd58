/*
 * Callbacks an implementer supplies to receive errors, trace and verbose messages, sign-on
 * details, password and key requests, found entries and crypto operations.
 */
package ZenneVia;

/** The crypto engine's events as CryptoFacade receives them. */
public interface CryptoEvents {
    void onError(int errorCode, String errorText);

    void onTrace(int traceLevel, String traceText);

    void onVerbose(int verboseLevel, String verboseText);

    /**
     * Since getPassword is an array, a handler can set its elements and the caller's array sees
     * the change.
     */
    void onPasswordRequest(String signon, boolean[] getPassword);

    void onSignOn(String userName, String passWord, String signOnName, String sessionId, String isAdmin,
            boolean changePassword);

    void onKeyRequest(byte[] salt, String iterateCount, String keyLength, String keyName, boolean[] setPassword);

    void onEntryFound(String entryFound);

    void onCryptoOperation(int cryptoOp, long sendVersion, int pivRequest, byte[] pivData);
}
