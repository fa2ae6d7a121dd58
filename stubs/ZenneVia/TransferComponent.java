// Stand-in for the outside transfer component that ParserEventForwarder drives. Its callers show no transfer, so it
// keeps the settings it is given and answers config from them.
package ZenneVia;

public class TransferComponent extends SettingsEngine {
    public boolean inConstructor;

    public TransferComponent(TransferEventListener events, Object owner) {
    }

    public void setActive(boolean value) { set("Active", value); }

    public void setLocalPath(String value) { set("LocalPath", value); }

    public void setRemotePath(String value) { set("RemotePath", value); }

    public void setContent(byte[] value) { set("Content", value); }

    public void setContentType(String value) { set("ContentType", value); }

    public void setInputData(byte[] value) { set("InputData", value); }

    public void setOutputData(byte[] value) { set("OutputData", value); }

    public void setAppend(boolean value) { set("Append", value); }

    public void setOverwrite(boolean value) { set("Overwrite", value); }
}
