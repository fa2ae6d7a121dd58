package ZenneVia;

/**
 *  The protocol listener interface.
 */
public interface ProtocolListener {

/**
 * On message.
 *
 * @param l_type the type
 * @param l_msg the message
 */
void onMessage(int l_type, String l_msg);

/**
 * On event.
 *
 * @param l_id the id
 * @param l_text the text
 */
void onEvent( int l_id, String l_text );

/**
 * On status.
 *
 * @param l_status the status
 */
void onStatus(int l_status);

/**
 * On error.
 *
 * @param l_id the id
 * @param l_name the name
 */
void onError(int l_id, String l_name);

/**
 * On pair.
 *
 * @param l_str1 the str1
 * @param l_str2 the str2
 */
void onPair(String l_str1, String l_str2);

/**
 * On bytes.
 *
 * @param l_name the name
 * @param l_b the b
 */
void onBytes( String l_name, byte[] l_b);

/**
 * On record.
 *
 * @param l_name the name
 * @param l_recId the rec id
 * @param l_type the type
 * @param l_b the b
 */
void onRecord( String l_name, String l_recId, String l_type, byte[] l_b);

/**
 * On block.
 *
 * @param l_array the array
 * @param l_name the name
 * @param l_recId the rec id
 * @param l_type the type
 * @param l_bits the bits
 */
void onBlock(byte[] l_array, String l_name, String l_recId, String l_type, boolean[] l_bits);

/**
 * On text.
 *
 * @param l_text the text
 */
void onText(String l_text);

/**
 * On code.
 *
 * @param l_action the action
 */
void onCode(int l_action);

/**
 * On data.
 *
 * @param l_errCode the err code
 * @param l_valueTo the value to
 * @param l_retValue the ret value
 * @param l_array the array
 */
void onData(int l_errCode, long l_valueTo, int l_retValue, byte[] l_array);
}
