package ZenneVia;

import java.util.ArrayDeque;

/**
 * Rebuilds the JSON text of the parts of a document that are read as a whole (a member mapped to
 * a column, a row): one frame per part being read, the innermost on top. A frame's container
 * opens with the first setArrayParent / setObjectParent after push; when the frame is popped, its
 * text goes on in the frame below.
 */
public class PathStack {
    private final ArrayDeque<Frame> frames = new ArrayDeque<Frame>();

    public boolean isEmpty() {
        return frames.isEmpty();
    }

    // Starts reading the part at the path.
    public void push(String path) {
        frames.push(new Frame(path));
    }

    public String getPath() {
        return frames.peek().path;
    }

    // The JSON text of the top part read so far.
    public String getValue() {
        return frames.peek().text.toString();
    }

    // Whether the top part's container has been opened and closed again.
    public boolean isClosed() {
        Frame frame = frames.peek();
        return frame.opened && frame.open.isEmpty();
    }

    // A value (its JSON text) in the top part; name is its key when it is an object member.
    public void pushNamed(String value, String name) {
        Frame frame = frames.peek();
        if (!frame.opened || frame.open.isEmpty()) {
            return;
        }
        frame.element(name);
        frame.text.append(value);
    }

    // An array opens in the top part, under the key when inside an object.
    public void setArrayParent(String key) {
        frames.peek().open(key, '[');
    }

    public void setObjectParent(String key) {
        frames.peek().open(key, '{');
    }

    public void closeArray() {
        frames.peek().close(']');
    }

    public void closeObject() {
        frames.peek().close('}');
    }

    // Ends the top part; its text goes on in the part below it.
    public void pop() {
        Frame frame = frames.pop();
        Frame below = frames.peek();
        if (below != null && below.opened && !below.open.isEmpty()) {
            below.element(frame.key);
            below.text.append(frame.text);
        }
    }

    private static final class Frame {
        final String path;
        final StringBuilder text = new StringBuilder();
        // The open containers: '[' or '{', and whether each has an element yet.
        final ArrayDeque<char[]> open = new ArrayDeque<char[]>();
        boolean opened = false;
        // The key the part's own container sits under.
        String key = null;

        Frame(String path) {
            this.path = path;
        }

        void open(String key, char bracket) {
            if (!opened) {
                opened = true;
                this.key = key;
            } else if (open.isEmpty()) {
                return;
            } else {
                element(key);
            }
            text.append(bracket);
            open.push(new char[] {bracket, 0});
        }

        void close(char bracket) {
            if (open.isEmpty()) {
                return;
            }
            open.pop();
            text.append(bracket);
        }

        // Starts an element of the innermost container: a comma after the first, the key in an object.
        void element(String name) {
            char[] container = open.peek();
            if (container[1] != 0) {
                text.append(',');
            }
            container[1] = 1;
            if (container[0] == '{' && name != null) {
                text.append(JsonBuilder.quote(name)).append(':');
            }
        }
    }
}
