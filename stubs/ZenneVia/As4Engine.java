// Stand-in for the outside AS4 (ebMS3) messaging engine that As4MessageClient drives. No AS4 partner can be had here:
// it keeps the message settings it is given and answers config from them; process sends nothing.
package ZenneVia;

public class As4Engine extends SettingsEngine {

    public As4Engine(As4EventHandler events, Object owner) {
    }

    public void setOverwrite(boolean value) { set("Overwrite", value); }

    public void setAgreementRef(String value) { set("AgreementRef", value); }

    public void setConversationId(String value) { set("ConversationId", value); }

    public void setMessageId(String value) { set("MessageId", value); }

    public void setEncryptionAlgorithm(String value) { set("EncryptionAlgorithm", value); }

    public void setDigestAlgorithm(String value) { set("DigestAlgorithm", value); }

    public void setFromId(String value) { set("FromId", value); }

    public void setFromRole(String value) { set("FromRole", value); }

    public void setToId(String value) { set("ToId", value); }

    public void setToRole(String value) { set("ToRole", value); }

    public void setRefToMessageId(String value) { set("RefToMessageId", value); }

    public void setService(String value) { set("Service", value); }

    public void setServiceType(String value) { set("ServiceType", value); }

    public void setAction(String value) { set("Action", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    public void setRetryCount(int value) { set("RetryCount", value); }

    // Keeps the URL; there is no partner to send to, so there is no reply.
    public String process(String url) {
        set("URL", url);
        return null;
    }
}
