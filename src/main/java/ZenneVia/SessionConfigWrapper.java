/*
 * Wraps a SessionComponent behind methods that throw no checked exceptions. Setters and actions
 * forward to the component and rethrow any ApiException as RuntimeProtocolException, while simple
 * getters return component values directly. The per-field accessors each look up one entry in the
 * component's field map and read a single property from it. The constructor creates the component
 * with this wrapper as its listener, so component events reach the on* callbacks. Those forward to
 * the optional SessionListener, or drop the event when none was given.
 */
package ZenneVia;

public class SessionConfigWrapper implements SessionListener
{
    /**
     * Assigned only in the constructor; every method below goes through it.
     */
    private SessionComponent session = null;
    /**
     * Null unless supplied; each callback checks it before forwarding.
     */
    private SessionListener listener = null;

    /**
     * The shorter constructors chain down with null, meaning no listener and the wrapper itself as
     * originator.
     */
    public SessionConfigWrapper()
    {
        this( null );
    }

    public SessionConfigWrapper( SessionListener pListener )
    {
        this( pListener, null );
    }

    public SessionConfigWrapper( SessionListener pListener, Object pOriginator )
    {
        listener = pListener;

        try {
            // A null originator is replaced by the wrapper, so the component always gets a
            // non-null one.
            session = new SessionComponent( this, ( pOriginator == null ? this : pOriginator ) );
            // The flag brackets the default setters; it is cleared after the try block even when a
            // setter throws ApiException, which is swallowed.
            session.initializing = true;
            session.setActive( false );
            session.setBytes( new byte[0] );
            session.setIndex( 0 );
            session.setBufferSize( 2048 );
            session.setEnabled( false );
            session.setLimit( 0 );
            session.setStrict( false );
            session.setPersistent( true );
            session.setQuoteLevel( 0 );
            session.setVerbose( false );
            session.setOffset( 0 );
            // Mode 3 is the value getModeName reports as NONE.
            session.setMode( 3 );
        } catch( ApiException e ) {
            // Failures while applying the defaults are ignored.
        }

        session.initializing = false;
    }

    public Object[] getKeys()
    {
        // Returns a fresh array of the field map's keys; these are the keys the per-field
        // accessors below expect.
        return session.getFields().keySet().toArray();
    }

    public boolean hasKey( String pName )
    {
        return session.getFields().containsKey( pName );
    }

    /**
     * Precondition for this and the following per-field getters: the key must be present (see
     * hasKey or getKeys), because the entry looked up for it is used without a null check.
     */
    public int getFieldType( Object pKey )
    {
        return session.getFields().get( pKey ).getFieldType();
    }

    public boolean isRequired( Object pKey )
    {
        return session.getFields().get( pKey ).isRequired();
    }

    public boolean hasDefault( Object pKey )
    {
        return session.getFields().get( pKey ).hasDefault();
    }

    public String getDescription( Object pKey )
    {
        return session.getFields().get( pKey ).getDescription();
    }

    public int getLength( Object pKey )
    {
        return session.getFields().get( pKey ).getLength();
    }

    public int getSize()
    {
        return session.getSize();
    }


    /**
     * Each setter from here on passes its value through unchanged and does no range checks of its
     * own; the component's ApiException becomes RuntimeProtocolException.
     */
    public void setBufferSize( int pBufferSize )
    {
        try
        {
            session.setBufferSize( pBufferSize );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void setEnabled( boolean pInstructionsEnabled )
    {
        try
        {
            session.setEnabled( pInstructionsEnabled );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void setStrict( boolean pStrict )
    {
        try
        {
            session.setStrict( pStrict );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public boolean isClosed()
    {
        return session.isClosed();
    }

    public String getName()
    {
        return session.getName();
    }

    public void setPrefix( String pPrefix )
    {
        try
        {
            session.setPrefix( pPrefix );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public int getDepth()
    {
        return session.getDepth();
    }

    public void setQuoteLevel( int pQuoteLevel )
    {
        try
        {
            session.setQuoteLevel( pQuoteLevel );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void setVerbose( boolean pVerbose )
    {
        try
        {
            session.setVerbose( pVerbose );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }


    /**
     * The four strings and the level go into a TextMessage as given and are handed to the
     * component's addRecord.
     */
    public void addRecord( int pErrorLevel, String pText, String pComponent, String pProcess )
    {
        try
        {
            session.addRecord( new TextMessage( pErrorLevel, pText, pComponent, pProcess ) );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void addBinaryRecord( int pErrorLevel, byte[] pBytes, String pComponent, String pProcess )
    {
        try
        {
            // The array is cloned, so later changes the caller makes to its own array cannot reach
            // the message given to the component; a null array stays null.
            session.addRecord(
                   new TextMessage( pErrorLevel, ( pBytes == null ? null : pBytes.clone() ), pComponent,
                                    pProcess ) );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public int getMode()
    {
        return session.getMode();
    }

    /**
     * Maps mode 0, 1, 2 and 3 to AUTOMATIC, IMPLICIT, EXPLICIT and NONE.
     */
    public String getModeName()
    {
        try
        {
            int aValue = this.getMode();
            switch( aValue )
            {
                case 0:
                    return "AUTOMATIC";
                case 1:
                    return "IMPLICIT";
                case 2:
                    return "EXPLICIT";
                case 3:
                    return "NONE";
            }
            // Any other value throws inside the try, and the catch turns it into
            // RuntimeProtocolException; mode 7, for example, yields the message The Enum value '7'
            // is invalid.
            throw new ApiException( "The Enum value \'" + aValue + "\' is invalid." );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    /**
     * Not limited to the four values getModeName knows; a value outside 0 to 3 that the component
     * accepts makes later getModeName calls throw.
     */
    public void setMode( int pMode )
    {
        try
        {
            session.setMode( pMode );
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

    public void setOption( String pText )
    {
        try
        {
            session.setOption( pText );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    /**
     * Only the component is reset; the wrapper's component reference and listener stay as they
     * were.
     */
    public void reset()
    {
        try
        {
            session.reset();
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    /**
     * Unlike addBinaryRecord, the array is passed without copying, with the offset and length
     * selecting the slice to write.
     */
    public void writeBytes( String pComponent, byte[] pBytes, int pOffset, int pLength )
    {
        try
        {
            session.writeBytes( pComponent, pBytes, pOffset, pLength );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void addEntry( String pName, String pText )
    {
        try
        {
            session.addEntry( pName, pText );
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    /**
     * Pairs with endBatch; the wrapper keeps no batch state, so matching the calls is up to the
     * caller.
     */
    public void beginBatch()
    {
        try
        {
            session.beginBatch();
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
        }
    }

    public void endBatch()
    {
        try
        {
            session.endBatch();
        } catch( ApiException e ) {
            throw new RuntimeProtocolException( e );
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
    public void onIndexedFlags( String pCollectionName, int pIndex, boolean[] pFixed )
    {
        if (listener != null) {
            listener.onIndexedFlags( pCollectionName, pIndex, pFixed );
        }
    }
    @Override
    public void onBytes( String pCollectionName, byte[] pBytes, boolean pBoolean )
    {
        if (listener != null) {
            listener.onBytes( pCollectionName, pBytes, pBoolean );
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
    public void onIndexedNotice( String pCollectionName, int pClientKey, String pCipher )
    {
        if (listener != null) {
            listener.onIndexedNotice( pCollectionName, pClientKey, pCipher );
        }
    }
    @Override
    public void onMessage( String pReserved )
    {
        if (listener != null) {
            listener.onMessage( pReserved );
        }
    }
    /**
     * Arrays reach the listener as the same references, without copies.
     */
    @Override
    public void onBytesCheck( String pProtocol, byte[] pBytes, String pOwner, String pText, String pBoundary, boolean[] pIndex )
    {
        if (listener != null) {
            listener.onBytesCheck( pProtocol, pBytes, pOwner, pText, pBoundary, pIndex );
        }
    }
    /**
     * All seven arguments are forwarded in order; the wrapper neither compares the array lengths
     * nor copies them.
     */
    @Override
    public void onListRequest( String pText, String pBoolean_ConfigPath, String pBoolean_Signature, int[] pBytes, String[] pRecord_ConfigPath, String[] pRecord_Signature, String[] pIndex )
    {
        if (listener != null) {
            listener.onListRequest( pText, pBoolean_ConfigPath, pBoolean_Signature, pBytes, pRecord_ConfigPath, pRecord_Signature, pIndex );
        }
    }
    @Override
    public void onStatus( String pCipher, String pIndex )
    {
        if (listener != null) {
            listener.onStatus( pCipher, pIndex );
        }
    }
}
