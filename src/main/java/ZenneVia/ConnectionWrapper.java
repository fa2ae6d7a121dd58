/*
 * Wraps a ConnectionComponent behind methods that throw no checked exceptions and relays the
 * component's events to an optional ConnectionListener. The constructor creates the component with
 * this wrapper as its listener, so the component's callbacks arrive in the on* methods below. Each
 * of those forwards to the supplied listener, or drops the event when there is none. Outgoing
 * calls (sendText, addRecord, getOption) go straight to the component and rethrow any ApiException
 * as RuntimeProtocolException.
 */
package ZenneVia;

public class ConnectionWrapper implements ConnectionListener
{
    /**
     * Assigned only in the constructor; every outgoing call goes through it.
     */
    private ConnectionComponent session = null;
    /**
     * May be null; each callback checks it before forwarding, so a wrapper built without a
     * listener discards every event.
     */
    private ConnectionListener listener = null;

    /**
     * Both shorter constructors chain to the three-argument one with null, meaning no listener and
     * the wrapper itself as originator.
     */
    public ConnectionWrapper()
    {
        this( null );
    }

    public ConnectionWrapper( ConnectionListener pListener )
    {
        this( pListener, null );
    }

    public ConnectionWrapper( ConnectionListener pListener, Object pOriginator )
    {
        listener = pListener;

        try {
            // A null originator is replaced by the wrapper, so the component always receives a
            // non-null originator along with this wrapper as its listener.
            session = new ConnectionComponent( this, ( pOriginator == null ? this : pOriginator ) );
            // The flag marks the default setters below as part of construction; it is cleared
            // after the try block even when a setter throws ApiException, which is swallowed.
            session.initializing = true;
            session.setActive( false );
            session.setHost( "" );
            session.setLocalHost( "" );
            session.setPort( 0 );
            session.setLocalPort( 0 );
            session.setUser( "" );
            session.setPassword( "" );
            session.setMode( 3 );
            session.setFlags( 0 );
            session.setTimeout( 60 );
            session.setOffset( 0L );
            session.setPath( "" );
        } catch( ApiException e ) {
            // Failures while applying the defaults are ignored.
        }

        session.initializing = false;
    }

    /**
     * Builds a TextMessage from the text alone; addRecord uses the four-field form instead.
     */
    public void sendText( String pData )
    {
        try
        {
            session.send( new TextMessage( pData ) );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }


    /**
     * The error level, text, component and process go into the message unchecked.
     */
    public void addRecord( int pErrorLevel, String pText, String pComponent, String pProcess )
    {
        try
        {
            session.send( new TextMessage( pErrorLevel, pText, pComponent, pProcess ) );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public String getOption( String pName )
    {
        try
        {
            return session.getOption( pName );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }


    @Override
    public void onStatusText( int pClientKey, String pText )
    {
        if (listener != null) {
            listener.onStatusText( pClientKey, pText );
        }
    }
    @Override
    public void onIndexedText( String pCollectionName, int pIndex, String pField )
    {
        if (listener != null) {
            listener.onIndexedText( pCollectionName, pIndex, pField );
        }
    }
    @Override
    public void onCodeMessage( int pClientKey, String pText )
    {
        if (listener != null) {
            listener.onCodeMessage( pClientKey, pText );
        }
    }
    @Override
    public void onCode( int pClientKey )
    {
        if (listener != null) {
            listener.onCode( pClientKey );
        }
    }
    @Override
    public void onCodeNotice( int pClientKey, String pText )
    {
        if (listener != null) {
            listener.onCodeNotice( pClientKey, pText );
        }
    }
    @Override
    public void onStatus( String pPointerSize, String pGatewayPortLastPart )
    {
        if (listener != null) {
            listener.onStatus( pPointerSize, pGatewayPortLastPart );
        }
    }
    @Override
    public void onCodeDetail( int pClientKey, String pText, String pUsername )
    {
        if (listener != null) {
            listener.onCodeDetail( pClientKey, pText, pUsername );
        }
    }
    @Override
    public void onConfirm( String pProtocol, boolean[] pIndex )
    {
        if (listener != null) {
            listener.onConfirm( pProtocol, pIndex );
        }
    }
    @Override
    public void onDetails( String pName, String pText, String pVersion, String pBytesSent, String pBytesReceived, boolean pSSL )
    {
        if (listener != null) {
            listener.onDetails( pName, pText, pVersion, pBytesSent, pBytesReceived, pSSL );
        }
    }
    /**
     * The byte and flag arrays reach the listener as the same references, without copies.
     */
    @Override
    public void onBytesCheck( byte[] pBytes, String pContentEncoding, String pHostname, String pCollectionName, boolean[] pIndex )
    {
        if (listener != null) {
            listener.onBytesCheck( pBytes, pContentEncoding, pHostname, pCollectionName, pIndex );
        }
    }
    @Override
    public void onMessage( String pText )
    {
        if (listener != null) {
            listener.onMessage( pText );
        }
    }
    @Override
    public void onValue( int pClientKey )
    {
        if (listener != null) {
            listener.onValue( pClientKey );
        }
    }
    @Override
    public void onIndexedMessage( String pCollectionName, int pIndex, String pField )
    {
        if (listener != null) {
            listener.onIndexedMessage( pCollectionName, pIndex, pField );
        }
    }
    @Override
    public void onPacket( int pErrorLevel, long pCorrelationData, int pTimeout, byte[] pBytes )
    {
        if (listener != null) {
            listener.onPacket( pErrorLevel, pCorrelationData, pTimeout, pBytes );
        }
    }
}
