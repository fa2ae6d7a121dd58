// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the context its
// commands run in. The stand-in keeps no log.
package ZenneVia;

public class CommandContext {

    // logs a message of a session at a level
    public void log(int level, long sessionId, String message) {
    }
}
