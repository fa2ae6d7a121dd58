/*
 * Settings facade over a ClientCore: each setter hands one value to the core, or to its firewall
 * or proxy part, and turns the checked ApiException into an unchecked RuntimeProtocolException.
 * String overloads map names, ignoring case, onto the integer codes of the int overloads. The
 * class also implements ClientEvents, and each fire method relays to the matching on method of an
 * optional parent handler. Construction creates the core and loads a fixed set of defaults before
 * any caller setting can apply.
 */
package ZenneVia;

public class ClientSettings
    implements ClientEvents {

    /**
     * No parent, so every event reaching the fire methods is dropped.
     */
    public ClientSettings() {
        this(null);
    }

    public ClientSettings(ClientEventHandler parent) {
        this(parent, null);
    }

	/**
	 * The core gets this object as owner and, when callback is null, as its callback too.
	 */
	public ClientSettings(ClientEventHandler parent, Object callback) {
		this.parent = parent;
		
		try {
			this.wrap = new ClientCore(this, callback != null ? callback : this);
			this.wrap.initializing = true;
			// Defaults are applied in this order; an ApiException at any step skips the remaining
			// ones, since one catch covers the whole block.
			this.wrap.setUseSsl(false);
			this.wrap.setAccessKey("");
			this.wrap.setLocalPort(0);
			this.wrap.setSecretKey("");
			this.wrap.setMaxRetries(0);
			this.wrap.setPartSize(0);
			this.wrap.setIdleTimeout(0);
			this.wrap.setLocalHost("");
			this.wrap.setConnectionPooling(false);
			// Region is the only non-empty string default and the timeout of 60 the only non-zero
			// number.
			this.wrap.setRegion("us-east-1");
			this.wrap.setServiceUrl("");
			this.wrap.setStartByte(0);
			this.wrap.setTimeout(60);
		} catch (ApiException ex) {
		}

		// Lowered after the catch, so an ApiException from a default still leaves the flag false.
		this.wrap.initializing = false;
	}
	
    /**
     * Optional receiver for relayed events; when null, the fire methods do nothing.
     */
    private ClientEventHandler parent = null;
    /**
     * Created in the constructor; all setters and getters, plus process and handle, delegate to
     * it.
     */
    private ClientCore wrap = null;

    /**
     * Like every setter here, converts ApiException into RuntimeProtocolException so callers see
     * an unchecked failure and need no throws clause.
     */
    public void setAccessKey(String value) {
		try {
			this.wrap.setAccessKey(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setSecretKey(String value) {
		try {
			this.wrap.setSecretKey(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    /**
     * The numeric code goes straight to the core's firewall object; no range check happens in this
     * method.
     */
    public void setFirewallType(int value) {
		
    	try {
			this.wrap.getFirewall().setType(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

	/**
	 * Accepts NONE, TUNNEL, SOCKS4, SOCKS5 or SOCKS4A.
	 */
	public void setFirewallType(String value) {
		
    	try {
            // Null is rejected before any comparison and leaves through the same
            // RuntimeProtocolException path as an unknown name.
            if (value == null)
            {
                throw new ApiException("The Enum string value can't be null.");
            }
            else if (value.equalsIgnoreCase("NONE"))
            {
                setFirewallType(0);
            }
            else if (value.equalsIgnoreCase("TUNNEL"))
            {
                setFirewallType(1);
            }
            else if (value.equalsIgnoreCase("SOCKS4"))
            {
                setFirewallType(2);
            }
            else if (value.equalsIgnoreCase("SOCKS5"))
            {
                setFirewallType(3);
            }
            else if (value.equalsIgnoreCase("SOCKS4A"))
            {
                // SOCKS4A maps to 10, not 4, so the codes are not contiguous; for example
                // 'socks4a' calls setFirewallType(10).
                setFirewallType(10);
            }
            else
            {
                // An unknown name such as 'HTTP' is raised as ApiException and then wrapped below
                // like a core failure.
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setFirewallHost(String value) {
		
    	try {
			this.wrap.getFirewall().setHost(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setFirewallPassword(String value) {
		
    	try {
			this.wrap.getFirewall().setPassword(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setFirewallPort(int value) {
		
    	try {
			this.wrap.getFirewall().setPort(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setFirewallUser(String value) {
		
    	try {
			this.wrap.getFirewall().setUser(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public byte[] getBody() {
		
		// Returns the core's body as it is; unlike setBody, this method makes no copy.
		return this.wrap.getBody();
	}
    public void setBody(byte[] value) {
		
    	try {
			// Cloning stores a snapshot, so later changes to the caller's array do not alter the
			// stored body; null passes through as null.
			this.wrap.setBody(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setConnectionPooling(boolean value) {
		
    	try {
			this.wrap.setConnectionPooling(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    /**
     * Sets the scheme code on the core's proxy object; the string overload supplies codes 0
     * through 5.
     */
    public void setProxyAuthScheme(int value) {
		
    	try {
			this.wrap.getProxy().setAuthScheme(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    /**
     * Accepts BASIC, DIGEST, PROPRIETARY, NONE, NTLM or NEGOTIATE.
     */
    public void setProxyAuthScheme(String value) {
		
    	try {
            if (value == null)
            {
                throw new ApiException("The Enum string value can't be null.");
            }
            else if (value.equalsIgnoreCase("BASIC"))
            {
                setProxyAuthScheme(0);
            }
            else if (value.equalsIgnoreCase("DIGEST"))
            {
                setProxyAuthScheme(1);
            }
            else if (value.equalsIgnoreCase("PROPRIETARY"))
            {
                setProxyAuthScheme(2);
            }
            else if (value.equalsIgnoreCase("NONE"))
            {
                setProxyAuthScheme(3);
            }
            else if (value.equalsIgnoreCase("NTLM"))
            {
                // Matching ignores case, so 'ntlm' reaches setProxyAuthScheme(4); NONE is 3 here,
                // not 0.
                setProxyAuthScheme(4);
            }
            else if (value.equalsIgnoreCase("NEGOTIATE"))
            {
                setProxyAuthScheme(5);
            }
            else
            {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxyAutoDetect(boolean value) {
		 
    	try {
			this.wrap.getProxy().setAutoDetect(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxyPassword(String value) {
		 
    	try {
			this.wrap.getProxy().setPassword(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxyPort(int value) {
		 
    	try {
			this.wrap.getProxy().setPort(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxyServer(String value) {
		 
    	try {
			this.wrap.getProxy().setServer(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxySsl(int value) {
		
    	try {
			this.wrap.getProxy().setSslMode(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    /**
     * Accepts AUTOMATIC, ALWAYS, NEVER or TUNNEL.
     */
    public void setProxySsl(String value) {
		
    	try {
            if (value == null)
            {
                throw new ApiException("The Enum string value can't be null.");
            }
            else if (value.equalsIgnoreCase("AUTOMATIC"))
            {
                setProxySsl(0);
            }
            else if (value.equalsIgnoreCase("ALWAYS"))
            {
                setProxySsl(1);
            }
            else if (value.equalsIgnoreCase("NEVER"))
            {
                setProxySsl(2);
            }
            else if (value.equalsIgnoreCase("TUNNEL"))
            {
                // TUNNEL means proxy SSL code 3 here, while the firewall TUNNEL above is 1; the
                // same word maps differently per setter.
                setProxySsl(3);
            }
            else
            {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setProxyUser(String value) {
		
    	try {
			this.wrap.getProxy().setUser(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setRegion(String value) {
		
    	try {
			this.wrap.setRegion(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setServiceUrl(String value) {
		
    	try {
			this.wrap.setServiceUrl(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setServiceProvider(int value) {
		
    	try {
			this.wrap.setServiceProvider(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    /**
     * Accepts AMAZON_S3, DIGITAL_OCEAN, GOOGLE_STORAGE, WASABI, BACKBLAZE_B2,
     * HUAWEI, ALIBABA, IBM, ORACLE, LINODE, CLOUDFLARE_R2, SEAGATE_LYVE_CLOUD,
     * OORT_DSS or CUSTOM.
     */
    public void setServiceProvider(String value) {
		
    	try {
            if (value == null)
            {
                throw new ApiException("The Enum string value can't be null.");
            }
            else if (value.equalsIgnoreCase("AMAZON_S3"))
            {
                setServiceProvider(0);
            }
            else if (value.equalsIgnoreCase("DIGITAL_OCEAN"))
            {
                setServiceProvider(1);
            }
            else if (value.equalsIgnoreCase("GOOGLE_STORAGE"))
            {
                setServiceProvider(2);
            }
            else if (value.equalsIgnoreCase("WASABI"))
            {
                setServiceProvider(3);
            }
            else if (value.equalsIgnoreCase("BACKBLAZE_B2"))
            {
                setServiceProvider(4);
            }
            else if (value.equalsIgnoreCase("HUAWEI"))
            {
                setServiceProvider(5);
            }
            else if (value.equalsIgnoreCase("ALIBABA"))
            {
                setServiceProvider(6);
            }
            else if (value.equalsIgnoreCase("IBM"))
            {
                setServiceProvider(7);
            }
            else if (value.equalsIgnoreCase("ORACLE"))
            {
                setServiceProvider(8);
            }
            else if (value.equalsIgnoreCase("LINODE"))
            {
                setServiceProvider(9);
            }
            else if (value.equalsIgnoreCase("CLOUDFLARE_R2"))
            {
                setServiceProvider(10);
            }
            else if (value.equalsIgnoreCase("SEAGATE_LYVE_CLOUD"))
            {
                setServiceProvider(11);
            }
            else if (value.equalsIgnoreCase("OORT_DSS"))
            {
                setServiceProvider(12);
            }
            else if (value.equalsIgnoreCase("CUSTOM"))
            {
                // CUSTOM jumps to 255; the named providers use 0 through 12 in the listed order.
                setServiceProvider(255);
            }
            else
            {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void addMessage(String value) {
		
    	try {
			// Wraps the plain string in a TextMessage before handing it to the core.
			this.wrap.addMessage(new TextMessage(value));
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void addMessage(int flags, String str, String delimiters, String options) {
		
    	try {
			this.wrap.addMessage(new TextMessage(flags, str, delimiters, options));
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setStartByte(int value) {
		
    	try {
			this.wrap.setStartByte(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void setTimeout(int value) {
		
    	try {
			this.wrap.setTimeout(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

	public String getSetting(String name) {
		
		try {
			// Looks up a named setting through the core's config method; a failure surfaces as
			// RuntimeProtocolException like the setters.
			return this.wrap.config(name);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public void process(String value) {
		
    	try {
			this.wrap.process(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

    public String getResult() {
		
    	try {
			return this.wrap.getResult();
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}
    public void handle(String value) {
		
    	try {
			this.wrap.handle(value);
		} catch (ApiException ex) {
			throw new RuntimeProtocolException(ex);
		}
	}

	// The event callbacks below forward to the parent when one is set.
	@Override
	public void fireEndTransfer(int direction) {
    	if (this.parent != null) {
    		this.parent.onEndTransfer(direction);
    	}
	}

    @Override
	public void fireError(int errorCode, String description) {
    	if (this.parent != null) {
    		this.parent.onError(errorCode,description);
    	}
	}

	@Override
	public void fireFragment(int fragmentNumber, int fragmentCount, boolean[] interrupt) {
    	// The interrupt array is shared by reference, so whatever the parent writes into it is
    	// what the caller reads; with no parent it keeps the caller's values.
    	if (this.parent != null) {
    		this.parent.onFragment(fragmentNumber,fragmentCount,interrupt);
    	}
	}

	@Override
	public void fireHeader(String field, String value) {
    	if (this.parent != null) {
    		this.parent.onHeader(field,value);
    	}
	}

	@Override
	public void fireLog(int level, String message, String logType) {
    	if (this.parent != null) {
    		this.parent.onLog(level,message,logType);
    	}
	}

	@Override
	public void fireListEntry(int kind, String bucketName, String objectName, long size, String lastModified,
			String etag, String owner) {
    	if (this.parent != null) {
    		this.parent.onListEntry(kind,bucketName,objectName,size,lastModified,etag,owner);
    	}
	}

	@Override
	public void fireProgress(int direction, long bytesTransferred, long totalBytes, int percentDone) {
    	if (this.parent != null) {
    		this.parent.onProgress(direction,bytesTransferred,totalBytes,percentDone);
    	}
	}

	@Override
	public void fireServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    	// Likewise accept is shared with the parent, which can write its verdict there; without a
    	// parent the caller's initial value stands.
    	if (this.parent != null) {
    		this.parent.onServerAuthentication(certEncoded,subject,issuer,status,accept);
    	}
	}

    @Override
	public void fireStatus(String message) {
    	if (this.parent != null) {
    		this.parent.onStatus(message);
    	}
	}

    @Override
	public void fireStartTransfer(int direction) {
    	if (this.parent != null) {
    		this.parent.onStartTransfer(direction);
    	}
	}

	@Override
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
    	if (this.parent != null) {
    		// The data array is passed on without copying, so the parent sees the caller's own
    		// buffer.
    		this.parent.onTransfer(direction,bytesTransferred,percentDone,data);
    	}
	}
}
