package ZenneVia;

import java.util.Vector;

/**
 * CMS EnvelopedData (RFC 5652 6.1): version, recipient infos (a ProtocolMessage for a KEK recipient, the DER
 * of any other kind) and the EncryptedContentInfo; originator info and unprotected attributes are skipped.
 */
class EnvelopedDataInfo extends EncryptedDataInfo {
    public Vector<Object> recipientInfos = new Vector<>();

    @Override
    public void decode(DerReader reader) {
        reader.beginSequence();
        this.version = reader.readInt();
        if (reader.peekTag() == 0xA0) {
            reader.readBytes();
        }
        reader.enter(0x31);
        while (reader.hasMore()) {
            if (reader.peekTag() == 0xA2) {
                ProtocolMessage kek = new ProtocolMessage();
                kek.readFrom(reader, 0xA2);
                this.recipientInfos.add(kek);
            } else {
                this.recipientInfos.add(reader.readBytes());
            }
        }
        reader.leave();
        readEncryptedContent(reader);
        reader.endSequence();
    }
}
