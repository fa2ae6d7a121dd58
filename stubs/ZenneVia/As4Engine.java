// Stand-in for the outside AS4 (ebMS3) messaging engine that As4MessageClient drives. No AS4 partner can be had here:
// it keeps the message settings it is given and answers config from them; process sends nothing.
package ZenneVia;

public class As4Engine extends SettingsStandIn {
    public boolean initializing;

    public As4Engine(As4EventHandler events, Object owner) {
    }

    public void setOverwrite(boolean value) { keep("Overwrite", value); }

    public void setAgreementRef(String value) { keep("AgreementRef", value); }

    public void setConversationId(String value) { keep("ConversationId", value); }

    public void setMessageId(String value) { keep("MessageId", value); }

    public void setEncryptionAlgorithm(String value) { keep("EncryptionAlgorithm", value); }

    public void setDigestAlgorithm(String value) { keep("DigestAlgorithm", value); }

    public void setFromId(String value) { keep("FromId", value); }

    public void setFromRole(String value) { keep("FromRole", value); }

    public void setToId(String value) { keep("ToId", value); }

    public void setToRole(String value) { keep("ToRole", value); }

    public void setRefToMessageId(String value) { keep("RefToMessageId", value); }

    public void setService(String value) { keep("Service", value); }

    public void setServiceType(String value) { keep("ServiceType", value); }

    public void setAction(String value) { keep("Action", value); }

    public void setTimeout(int value) { keep("Timeout", value); }

    public void setRetryCount(int value) { keep("RetryCount", value); }

    // Keeps the URL; there is no partner to send to, so there is no reply.
    public String process(String url) {
        keep("URL", url);
        return null;
    }
}
