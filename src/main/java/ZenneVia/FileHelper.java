package ZenneVia;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The local files an operation reads or writes (a list of row ids, a downloaded attachment). Each access
 * is logged on the operation's connection, under the operation its "diskio" property names.
 */
public class FileHelper {
    // charsets of readText
    public static final int ASCII = 1;
    public static final int UTF8 = 2;
    // modes of saveBytes: write a new file only, or create or replace it
    public static final int CREATE_NEW = 1;
    public static final int REPLACE = 2;

    // the text of the file, read in the charset (ASCII, UTF8; else the platform's)
    public static String readText(RequestContext ctx, String path, int charset) throws ProcedureException {
        log(ctx, "Reading", path);
        // Only UTF8 and ASCII pick a fixed charset. Any other value, 0 included, reads with the
        // platform's default charset, so the result can differ between machines.
        Charset cs = charset == UTF8 ? StandardCharsets.UTF_8 : charset == ASCII ? StandardCharsets.US_ASCII : Charset.defaultCharset();
        try {
            // The whole file is read into memory before it is decoded.
            return new String(Files.readAllBytes(Paths.get(path)), cs);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, because Paths.get throws InvalidPathException for a
            // malformed path, and that also becomes the operation's error.
            throw ErrorFactory.wrap(e, "The file " + path + " could not be read: " + e);
        }
    }

    // writes the bytes to the file (mode CREATE_NEW or REPLACE), creating its folders when createFolders
    public static void saveBytes(RequestContext ctx, byte[] data, String path, int mode, boolean createFolders) throws IOException {
        log(ctx, "Writing", path);
        Path file = Paths.get(path);
        // The parent is taken from the absolute path, because a bare file name has no parent of
        // its own. Only a root path has none, and then there is no folder to create.
        if (createFolders && file.toAbsolutePath().getParent() != null) {
            Files.createDirectories(file.toAbsolutePath().getParent());
        }
        if (mode == CREATE_NEW) {
            // CREATE_NEW fails with FileAlreadyExistsException when the file exists.
            Files.write(file, data, StandardOpenOption.CREATE_NEW);
        } else {
            // Files.write with no options creates or truncates the file, so every mode other than
            // CREATE_NEW replaces an existing file.
            Files.write(file, data);
        }
    }

    // saveBytes, its failure as the operation's error
    public static void saveContent(RequestContext ctx, byte[] data, String path, int mode, boolean createFolders) throws ProcedureException {
        try {
            saveBytes(ctx, data, path, mode, createFolders);
        } catch (IOException | RuntimeException e) {
            throw ErrorFactory.wrap(e, "The file " + path + " could not be written: " + e);
        }
    }

    private static void log(RequestContext ctx, String action, String path) {
        // Without a connection or a logger, the access is simply not logged.
        DataConnection connection = (DataConnection) ctx.getAttribute("connection");
        DriverLogger logger = connection == null ? null : connection.getLogger();
        if (logger != null) {
            // The message is logged at level 3. When the connection has no "diskio" value, it
            // reads "an operation".
            logger.log(3, "DiskIO", "{0} {1} for {2}", action, path, StringUtils.defaultIfNull(connection.get("diskio"), "an operation"));
        }
    }
}
