package ZenneVia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of a connection: appends a line to the Logfile for each message whose level is at most the
 * Verbosity (0 errors, 1 the default, up to 5). A failure to write the file does not stop the driver.
 */
public class DriverLogger {
    private final String file;
    private final int verbosity;

    public DriverLogger(String file, int verbosity) {
        this.file = file;
        this.verbosity = verbosity;
    }

    // the message is the format with its {n} placeholders filled by the arguments
    public synchronized void log(int level, String category, String format, Object... args) {
        if (level > verbosity) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        String line = time + "\t" + level + "\t" + category + "\t" + MessageFormatter.format(format, args);
        try (Writer out = new FileWriter(file, true)) {
            out.write(line + System.lineSeparator());
        } catch (IOException e) {
            // the log is best effort
        }
    }
}
