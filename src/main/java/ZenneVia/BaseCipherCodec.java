package ZenneVia;

/**
 * The abstract base cipher codec used in encoding and decoding.
 */
public abstract class BaseCipherCodec extends BaseCodec{

/**
 * Split.
 *
 * @param l_data the data
 * @return the byte[][]
 * @throws ProtocolException the protocol exception
 */
public abstract byte[][] split( byte[] l_data ) throws ProtocolException;

/**
 * Combine.
 *
 * @param l_parts the parts
 * @return the byte[]
 * @throws ProtocolException the protocol exception
 */
public abstract byte[] combine( byte[][] l_parts ) throws ProtocolException;

/**
 * Initializes the codec with the given parameters.
 *
 * @param l_params the params
 * @throws ProtocolException the protocol exception
 */
public abstract void init( CipherParams l_params ) throws ProtocolException;

}
