/*
 * Wraps a ProtocolSession and relays its callbacks to an optional listener. The constructor
 * creates the session with this client as its callback target, or with the given target object. It
 * then sets default connection settings while the session's initializing flag is raised. sendText,
 * sendRecord and readText call the session and rethrow its checked ApiException as the unchecked
 * RuntimeProtocolException. Each callback method forwards its arguments unchanged when a listener
 * is set.
 */
package ZenneVia;

/**
 * Wraps a protocol session and forwards its events to a listener.
 */
public class SessionClient implements SessionCallbacks {
	/* The session implementation object reference for working */
    private ProtocolSession session = null;
    
    /* The interface object reference for working */
    private SessionCallbacks listener = null;
    
    /**
     * Instantiates a new session client object
     */
    public SessionClient(){
    	this(null);
    }
    
    /**
     * Instantiates a new session client object
     *
     * @param l_listener the listener
     */
    public SessionClient(SessionCallbacks l_listener) {
    	this(l_listener, null);
    }
    
    /**
     * Instantiates a new session client object.
     * @param l_listener the java listener
     * @param l_target the event target object, this client when null
     */
    public SessionClient(SessionCallbacks l_listener, Object l_target){
        listener = l_listener;
        try {
            // A null target makes this client serve as the target object passed to the session.
            session = new ProtocolSession(this, (l_target == null) ? this : l_target);
            // Defaults are applied between raising and lowering initializing: inactive, empty
            // hosts, ports 0, not secure, and a timeout of 60.
            session.initializing = true;
            session.setActive(false);
            session.setLocalHost("");
            session.setLocalPort(0);
            session.setRemoteHost("");
            session.setSecure(false);
            session.setRemotePort(0);
            session.setTimeout(60);
        } catch(ApiException apiEx){}
        // Lowered outside the try, so the flag is reset even when a setter throws ApiException.
        session.initializing = false;
    }

    public void sendText(String l_text) {
    	try {
    		// Each text is wrapped in a TextMessage before sending.
    		session.send(new TextMessage(l_text));
    	}
    	catch( ApiException e ) {
    		throw new RuntimeProtocolException( e );
    	}
    }

    public void sendRecord(int l_type, String l_fname, String l_value, String l_paramname) {
    	try {
    	    // The four-argument TextMessage carries a type, field name, value and parameter name
    	    // in one record.
    	    session.send( new TextMessage(l_type, l_fname, l_value,l_paramname) );
    	}
    	catch( ApiException e ) {
    	    throw new RuntimeProtocolException( e );
    	}
    }

    /**
     * Returns whatever the session's config call yields for the given text.
     */
    public String readText(String l_text) {
    	try {
    	    return( session.config(l_text) );
    	}
    	catch( ApiException e ) {
    	    throw new RuntimeProtocolException( e );
    	}
     }

    @Override
    public void onStatus(int l_status) {
        // Callbacks are dropped silently when no listener was given, which is the case for the
        // no-argument constructor.
        if( listener != null ) {
            listener.onStatus( l_status );
        }
    }

    @Override
    public void onMessage(int l_type, String l_msg) {
        if( listener != null ) {
            listener.onMessage( l_type, l_msg );
        }
    }

    @Override
    public void onFlags(int l_type, int l_nameformat, boolean[] l_array) {
        if( listener != null ) {
            listener.onFlags( l_type, l_nameformat, l_array );
        }
    }

    @Override
    public void onPair(String l_fname, String l_value) {
        if( listener != null ) {
            listener.onPair( l_fname, l_value );
        }
    }

    @Override
    public void onTriple(int l_type, String l_fname, String l_value) {
        if( listener != null ) {
            listener.onTriple( l_type, l_fname, l_value );
        }
    }
    
    @Override
    public void onRange(int l_nameType, long l_firstName, long l_lastName, int l_type) {
        if( listener != null ) {
            listener.onRange( l_nameType, l_firstName, l_lastName, l_type );
        }
    }
    
    @Override
    public void onBlock(byte[] l_array, String l_str1, String l_str2, String l_str3, boolean[] l_bits) {
        if( listener != null ) {
            listener.onBlock( l_array, l_str1, l_str2, l_str3, l_bits );
        }
    }
    
    @Override
    public void onText(String l_text) {
        if( listener != null ) {
            listener.onText( l_text );
        }
    }
    
    @Override
    public void onCode(int l_action) {
        if( listener != null ) {
            listener.onCode( l_action );
        }
    }
    
    @Override
    public void onData(int l_option, long l_dataSize, int l_len, byte[] l_data) {
        if( listener != null ) {
            listener.onData( l_option, l_dataSize, l_len, l_data );
        }
    }
}
