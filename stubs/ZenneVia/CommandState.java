// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the state its
// commands share (DatabaseCommandBase). Its zlib settings are deflate's defaults.
package ZenneVia;

public class CommandState extends CompressParams {
    public CommandState() {
        super(8, 15, 8, 0);
    }
}
