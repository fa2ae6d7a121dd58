/*
 * Collects parts, each pairing a form field and file name with either a file path or an input
 * stream, and serialises them into one in-memory multipart body. The content source set by
 * withFile or withStream stays current for every later addPart until it is replaced, and each
 * setter clears the other source. No content is read until build, which reads every part in order,
 * frames them with a random boundary and hands the body and matching content type to the settings.
 */
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds a multipart/form-data request body: withFile / withStream names the content of the next
 * part, addPart adds it under a form field and file name, build puts the body into the settings.
 */
public class MultipartBuilder {
    private final List<Part> parts = new ArrayList<Part>();
    private String filePath = null;
    private InputStream stream = null;

    public MultipartBuilder withFile(String path) {
        this.filePath = path;
        this.stream = null;
        return this;
    }

    public MultipartBuilder withStream(InputStream stream) {
        this.stream = stream;
        this.filePath = null;
        return this;
    }

    // A part with the content named last; an empty file name takes the file's own name.
    public MultipartBuilder addPart(String field, String fileName) {
        String name = fileName;
        // Only a file path supplies a default name; with a stream, a null name omits the filename
        // attribute while an empty one is written as filename="".
        if (StringUtils.isNullOrEmpty(name) && filePath != null) {
            name = Paths.get(filePath).getFileName().toString();
        }
        parts.add(new Part(field, name, filePath, stream));
        return this;
    }

    public void build(ResponseSettings settings) throws ProcedureException {
        // The boundary is four dashes plus the 32 hex digits of a random UUID, new on each build.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Part part : parts) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(part.field).append('"');
                if (part.fileName != null) {
                    // Replacing quotes with %22 keeps a name like a"b from closing the quoted
                    // attribute early.
                    head.append("; filename=\"").append(part.fileName.replace("\"", "%22")).append('"');
                }
                head.append("\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                // Files are read here, at build time, so a file changed after addPart contributes
                // its current bytes.
                body.write(part.read());
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter is the boundary followed by two trailing dashes.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw SqlExceptions.wrap(e);
        }
        settings.setContent(body.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    private static final class Part {
        final String field;
        final String fileName;
        final String filePath;
        final InputStream stream;

        Part(String field, String fileName, String filePath, InputStream stream) {
            this.field = field;
            this.fileName = fileName;
            this.filePath = filePath;
            this.stream = stream;
        }

        byte[] read() throws IOException {
            if (filePath != null) {
                Path path = Paths.get(filePath);
                return Files.readAllBytes(path);
            }
            return stream.readAllBytes();
        }
    }
}
