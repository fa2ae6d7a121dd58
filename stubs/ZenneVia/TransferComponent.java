// Stand-in for the outside transfer component that ParserEventForwarder drives. Its callers show no transfer, so it
// keeps the settings it is given and answers config from them.
package ZenneVia;

public class TransferComponent extends SettingsStandIn {
    public boolean inConstructor;

    public TransferComponent(TransferEventListener events, Object owner) {
    }

    public void setActive(boolean value) { keep("Active", value); }

    public void setLocalPath(String value) { keep("LocalPath", value); }

    public void setRemotePath(String value) { keep("RemotePath", value); }

    public void setContent(byte[] value) { keep("Content", value); }

    public void setContentType(String value) { keep("ContentType", value); }

    public void setInputData(byte[] value) { keep("InputData", value); }

    public void setOutputData(byte[] value) { keep("OutputData", value); }

    public void setAppend(boolean value) { keep("Append", value); }

    public void setOverwrite(boolean value) { keep("Overwrite", value); }
}
