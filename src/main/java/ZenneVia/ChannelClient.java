package ZenneVia;

/**
 *  Wraps a stream session and forwards its events to a listener.
 */
public class ChannelClient implements StreamCallbacks {
	/* The session implementation object reference for working */
    private StreamSession session = null;
    
    /* The interface object reference for working */
    private StreamCallbacks listener = null;
    
    /**
     * Instantiates a new channel client object
     */
    public ChannelClient(){
    	this(null);
    }
    
    /**
     * Instantiates a new channel client object.
     *
     * @param l_listener the listener
     */
    public ChannelClient(StreamCallbacks l_listener) {
    	this(l_listener, null);
    }

    /**
     * Instantiates a new channel client object.
     * @param l_listener the java listener
     * @param l_target the event target object, this client when null
     */
    public ChannelClient(StreamCallbacks l_listener, Object l_target){
        listener = l_listener;
        try {
            // Events are raised on l_target when given, otherwise on this client, which passes
            // them on to the listener.
            session = new StreamSession(this, (l_target == null) ? this : l_target);
            // The initializing flag is set while defaults are applied and cleared afterwards, even
            // when a setter throws ApiException, which is ignored here.
            session.initializing = true;
            session.setActive(false);
            session.setRemoteHost("");
            session.setLocalHost("");
            session.setPath("");
            session.setRemotePort(0);
        } catch(ApiException apiEx){}
        session.initializing = false;
    }
    
    /**
     * Passes the given text to the session and returns its reply.
     *
     * @param l_text the text
     * @return the string
     */
    public String readText(String l_text) {
    	try {
    	    return( session.config(l_text) );
    	}
    	catch( ApiException e ) {
    	    // ApiException is rethrown unchecked, so callers need not declare it.
    	    throw new RuntimeProtocolException( e );
    	}
     }

    @Override
    public void onFlags(int l_flags, boolean[] l_array) {
        // A null listener is allowed; events are then dropped, here and in the other callbacks.
        if( listener != null ) {
            listener.onFlags( l_flags, l_array );
        }
    }

    @Override
    public void onStatus(int l_status) {
        if( listener != null ) {
            listener.onStatus( l_status );
        }
    }
    
    @Override
    public void onRecord(String l_fname, int l_flags, int l_type, String l_value, boolean[] l_array) {
        if( listener != null ) {
            listener.onRecord( l_fname, l_flags, l_type, l_value, l_array );
        }
    }
    
    @Override
    public void onNames(String[] l_array, boolean[] l_bits) {
        if( listener != null ) {
            listener.onNames( l_array, l_bits );
        }
    }    
    
    @Override
    public void onBlock(byte[] l_array, String l_str, long l_from, int l_to) {
        if( listener != null ) {
            listener.onBlock( l_array, l_str, l_from, l_to );
        }
    }
}
