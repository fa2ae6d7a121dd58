// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the state its
// commands share (DatabaseCommandBase). Its zlib settings are deflate's defaults.
package ZenneVia;

import java.util.zip.Deflater;

public class CommandState extends CompressParams {
    public CommandState() {
        super(Deflater.DEFLATED, 15, 8, Deflater.DEFAULT_STRATEGY);
    }
}
