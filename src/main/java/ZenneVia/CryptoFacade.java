/*
 * Wraps a CryptoEngine behind a few simple calls and resets the engine's settings to fixed
 * defaults at construction. applyText, applyEntry and transform pass work to the engine and
 * rethrow any ApiException as RuntimeProtocolException. The facade implements CryptoEvents and
 * hands itself to the engine. Its on* methods relay each event to an optional CryptoListener and
 * drop the event when no listener was given. The listener is fixed at construction and cannot be
 * replaced later.
 */
package ZenneVia;

/**
 * An <code>CryptoFacade</code> provides a simplified interface to the API crypto engine.
*/
public class CryptoFacade implements CryptoEvents
{
    /**
     * The wrapped engine.
     */
	private CryptoEngine oEngine = null;

	/**
	 * The optional result handler.
	 */
	private CryptoListener oListener = null;

	/**
	 * Creates a new <code>CryptoFacade</code> instance.
	 */
	public CryptoFacade()
	{
		// Same as passing a null listener: events still arrive here but are dropped.
		this( null );
	}

	/**
	 * Creates a new <code>CryptoFacade</code> instance, with delegate <code>this</code>
	 * and the specified listener.
	 */
	public CryptoFacade(CryptoListener oListener)
	{
		// A null delegate makes the facade its own delegate.
		this(oListener, null);
	}

    /**
     * Creates a new <code>CryptoFacade</code> instance, with the specified
     * delegate and listener
     */
	public CryptoFacade(CryptoListener oListener, Object delegate )
	{
		super();

		this.oListener = oListener;

		// An ApiException from any step ends the reset early and is swallowed, and the setters
		// after it are not applied.
		try
		{
			// The facade is passed as the first argument; a null delegate is replaced by the
			// facade itself.
			this.oEngine = new CryptoEngine(
				this, (null == delegate ? this : delegate));

			// Suppress events while resetting
			this.oEngine.suppressEvents = true;

			// Reset all the fields.
			this.oEngine.setUseHex(false);
			// These setters run while suppressEvents is true; the flag is cleared again after the
			// try block.
			this.oEngine.setInputFile("");
			this.oEngine.setOverwrite(false);
			this.oEngine.setInputMessage("");
			this.oEngine.setOutputFile("");
			this.oEngine.setOutputMessage("");
			this.oEngine.setKeyPassword("");
			// The only non-empty defaults are algorithm 3DES, hash sha-256 and timeout 60; the
			// other strings are empty, flags false and numbers zero.
			this.oEngine.setAlgorithm("3DES");
			this.oEngine.setPublicKey("");
			this.oEngine.setPrivateKey("");
			this.oEngine.setKeySize(0);
			this.oEngine.setCertStore("");
			this.oEngine.setCertStorePassword("");
			this.oEngine.setCertStoreType("");
			this.oEngine.setCertSubject("");
			this.oEngine.setSignerCertStore("");
			this.oEngine.setSignerCertStorePassword("");
			this.oEngine.setSignerCertStoreType("");
			this.oEngine.setSignerCertSubject("");
			this.oEngine.setRecipientCertStore("");
			this.oEngine.setRecipientCertStorePassword("");
			this.oEngine.setRecipientCertStoreType("");
			this.oEngine.setDetachedSignature(false);
			this.oEngine.setRecipientCertSubject("");
			this.oEngine.setSignature("");
			this.oEngine.setSignatureFile("");
			this.oEngine.setSalt("");
			this.oEngine.setInitializationVector("");
			this.oEngine.setKey("");
			this.oEngine.setKeyFile("");
			this.oEngine.setCompress(false);
			this.oEngine.setEncode(false);
			this.oEngine.setEncoding("");
			this.oEngine.setInputEncoding("");
			this.oEngine.setOutputEncoding("");
			this.oEngine.setIncludeCertificate(false);
			this.oEngine.setPassword("");
			this.oEngine.setHashAlgorithm("sha-256");
			this.oEngine.setIterations(0);
			this.oEngine.setCipherMode("");
			this.oEngine.setPadding("");
			this.oEngine.setTimeout(60);
			this.oEngine.setUser("");
			this.oEngine.setDomain("");
			this.oEngine.setConfig("");
 		}
		catch (ApiException e)
		{
			// Ignored.
		}

		// Sits outside the try, so events are re-enabled even when the reset ended early.
		this.oEngine.suppressEvents = false;
	}

	/**
	 * Applies the values in the given text to the crypto object.
	 */
	public void applyText(String text)
	{
		try
		{
			// Wraps the text in a TextMessage for the engine; any ApiException is rethrown as
			// RuntimeProtocolException.
			this.oEngine.apply(new TextMessage(text));
        }
		catch (ApiException e)
        {
        	throw new RuntimeProtocolException(e);
        }
	}

	/**
	 * Applies the given entry to the crypto object.
	 */
	public void applyEntry(int entType, String entLabel, String entName, String entModifiers)
	{
		try
		{
			// Builds one TextMessage from the entry's type, label, name and modifiers.
			this.oEngine.apply(new TextMessage(entType, entLabel,
				entName, entModifiers));
		}
		catch (ApiException e)
        {
			throw new RuntimeProtocolException(e);
		}
	}

	/**
	 * Sends the input data to the transformation engine and returns the transformed result.
	 */
	public String transform(String input)
	{
		try
		{
			// Returns the engine's output as it comes; failures surface as
			// RuntimeProtocolException.
			return this.oEngine.transform(input);
		}
		catch (ApiException e)
		{
			throw new RuntimeProtocolException(e);
		}
	}

    /**
     * Each event method forwards only when a listener was given, and otherwise drops the event.
     */
    @Override
    public void onError(int errorCode, String errorText)
    {
        if (null != this.oListener)
            this.oListener.onError(errorCode, errorText);
    }

    @Override
    public void onTrace(int traceLevel, String traceText)
    {
        if (null != this.oListener)
            this.oListener.onTrace(traceLevel, traceText);
    }

    @Override
    public void onVerbose(int verboseLevel, String verboseText)
    {
        if (null != this.oListener)
            this.oListener.onVerbose(verboseLevel, verboseText);
    }

    /**
     * Java passes arrays by reference, so anything the listener stores in getPassword is seen by
     * the caller that raised the event.
     */
    @Override
    public void onPasswordRequest(String signon, boolean[] getPassword)
    {
        if (null != this.oListener)
            this.oListener.onPasswordRequest(signon, getPassword);
    }

    @Override
    public void onSignOn(
        String userName, String passWord, String signOnName,
        String sessionId, String isAdmin, boolean changePassword)
    {
        if (null != this.oListener)
            this.oListener.onSignOn(userName, passWord,
                signOnName, sessionId, isAdmin, changePassword);
    }

    /**
     * As with getPassword, the salt and setPassword arrays are shared with the listener, not
     * copied.
     */
    @Override
    public void onKeyRequest(
        byte[] salt, String iterateCount, String keyLength,
        String keyName, boolean[] setPassword)
    {
        if (null != this.oListener)
            this.oListener.onKeyRequest(salt, iterateCount, keyLength, keyName, setPassword);
    }

    @Override
    public void onEntryFound(String entryFound)
    {
        if (null != this.oListener)
            this.oListener.onEntryFound(entryFound);
    }

    @Override
    public void onCryptoOperation(
        int cryptoOp, long sendVersion, int pivRequest, byte[] pivData)
    {
        if (null != this.oListener)
            this.oListener.onCryptoOperation(cryptoOp, sendVersion, pivRequest, pivData);
    }
}
