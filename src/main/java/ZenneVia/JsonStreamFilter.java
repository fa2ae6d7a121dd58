/*
 * Filters a stream of JSON parser events, capturing whole arrays or objects at mapped or root
 * paths as single values. At each container start, onOpen decides whether the path is pushed onto
 * pathStack. onToken tracks the closing brackets; when a capture closes, it stores the value as
 * rootValue or writes it to output under its mapped name. onValue passes scalars to the base class
 * unless they are flagged to skip. Once an exception is stored in error, onPropertyName, onOpen
 * and onToken return at once.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JsonStreamFilter extends JsonFilterBase {
    private boolean ignoreValues = false;
    private boolean inArray = false;
    private boolean trackQuery = false;
    private boolean emitAll = true;
    private boolean copyBack = false;
    private boolean matchedRoot = false;
    /**
     * Mapped paths not yet seen. Filled only in mapAll mode, and null otherwise or once all have
     * been seen.
     */
    private Hashtable pendingKeys = null;
    /**
     * Paths of the containers being captured; an empty stack means no capture is open.
     */
    private PathStack pathStack = new PathStack();
    /**
     * Property name seen inside a capture, attached to the next token pushed and cleared after
     * every token.
     */
    private String pendingName = null;
    private boolean topLevel = true;
    /**
     * Whether container starts are still matched against mappings in onOpen.
     */
    private boolean collecting = false;
    private boolean hasItems = false;
    private boolean hasSubKey = false;
    private Hashtable selectedKeys = null;
    /**
     * When set, onValue drops the value; it is cleared after every token.
     */
    private boolean skipCurrent = false;
    /**
     * Set while onToken adds an empty or non-container token to an open capture, so that onValue
     * can handle that case; cleared after every token.
     */
    boolean inEmpty = false;

    public JsonStreamFilter(com.fasterxml.jackson.core.JsonFactory context) throws ProcedureException {
        super(context);
    }

    @Override
    public void setOutputPaths(ArrayList<String> outputPaths) throws ProcedureException {
        super.setOutputPaths(outputPaths);
        // Outside the top level, changing the output paths stops collection and drops the pending
        // keys.
        if (!this.topLevel) {
            this.collecting = false;
            if (this.pendingKeys != null) {
                this.pendingKeys.clear();
                this.pendingKeys = null;
            }
        }
    }

    @Override
    public void setMappings(Hashtable mappings) throws ProcedureException {
        super.setMappings(mappings);
        // In mapAll mode, every mapping key becomes pending. For example, mappings for /json/a and
        // /json/b leave two pending keys, and collecting stays on until onValue has seen both.
        if (this.mapAll) {
            this.pendingKeys = new Hashtable(this.mappings.size());
            Enumeration keys = this.mappings.keys();
            while (keys.hasMoreElements()) {
                this.pendingKeys.put((String) keys.nextElement(), "");
            }
            this.collecting = true;
            return;
        }
        // without mapAll the containers at mapped paths are still read whole
        this.collecting = !this.mappings.isEmpty();
    }

    @Override
    public void onPropertyName(String name) {
        if (this.error != null) {
            return;
        }
        super.onPropertyName(name);
        try {
            // The name is kept only while a capture is open; otherwise only the base class sees
            // it.
            if (!this.pathStack.isEmpty()) {
                this.pendingName = name;
            }
        } catch (Exception e) {
            this.error = e;
        }
    }

    @Override
    public void onOpen(String value) {
        if (this.error != null) {
            return;
        }
        super.onOpen(value);
        readToken(value);
        String path = this.currentPath.toString();
        // A container at a root path starts a root capture, unless flatten is set or rows are
        // neither array nor object rows. Its value later goes to rootValue rather than to output.
        if (!this.flatten && this.rootPaths.size() > 0 && (this.arrayRows || this.objectRows) && PathMatcher.matchesAny(this.rootPaths, path)) {
            this.pathStack.push(path);
            this.collecting = true;
            this.matchedRoot = true;
        } else {
            // Otherwise nothing is captured while output is inactive. With array rows, an opener
            // at the output root depth that is not an array item is ignored.
            if (!this.output.isActive() && !this.ignoreValues) {
                return;
            }
            if (this.arrayRows && this.currentPath.length() == this.output.getRootPath().length() && !isArrayItem(this.tokens, this.tokens.size() - 1)) {
                return;
            }
        }
        // True only when trackQuery is set and the container sits exactly at the output root. It
        // lets a push replace a stack top at the same path instead of nesting under it.
        boolean nullValue = this.trackQuery && this.currentPath.equalsPath(this.output.getRootPath());
        try {
            if (this.arrayRows || this.objectRows) {
                String current = this.currentPath.toString();
                // With copyBack, the current path is tried against selectedKeys. When hasItems is
                // set, the suffix path is tried as well, and with hasSubKey also the suffix plus
                // the last token; suffixPath is reset after that use.
                if (this.copyBack) {
                    pushSelectedKey(current, nullValue);
                    if (this.hasItems) {
                        pushSelectedKey(this.suffixPath.toString(), false);
                        if (this.hasSubKey) {
                            this.suffixPath.append(this.tokens.get(this.tokens.size() - 1));
                            pushSelectedKey(this.suffixPath.toString(), false);
                            this.suffixPath.reset();
                        }
                    }
                    pushParentPath();
                }
                // While collecting, the path is matched against mappings and the parent of the row
                // is recorded.
                if (this.collecting) {
                    pushResolvedKey(current, nullValue);
                    pushParentPath();
                }
            }
        } catch (Exception e) {
            this.error = e;
        }
    }

    @Override
    public void onToken(String token) {
        if (this.error != null) {
            return;
        }
        String tokenValue = readToken(token);
        try {
            if (!this.pathStack.isEmpty()) {
                // A closing bracket ends the innermost level. The value is written and the path
                // popped only when pathStack reports the capture closed.
                if (tokenValue.equals("]")) {
                    this.pathStack.closeArray();
                    if (this.pathStack.isClosed()) {
                        // Root matches are checked first, then selectedKeys when copyBack is set,
                        // and only then the mapping name looked up by the captured path.
                        if (this.matchedRoot && PathMatcher.matchesAny(this.rootPaths, this.pathStack.getPath())) {
                            this.rootValue = this.pathStack.getValue();
                            this.matchedRoot = false;
                        } else if (this.copyBack && this.selectedKeys.containsKey(this.pathStack.getPath())) {
                            this.output.write(this.pathStack.getPath(), (String) this.selectedKeys.get(this.pathStack.getPath()), this.pathStack.getValue());
                        } else {
                            this.output.write(this.pathStack.getPath(), (String) this.mappings.get(this.pathStack.getPath()), this.pathStack.getValue());
                        }
                        this.pathStack.pop();
                        // Only array closes clear rowOpen; object closes leave it as it was.
                        this.rowOpen = false;
                    }
                } else if (tokenValue.equals("}")) {
                    this.pathStack.closeObject();
                    if (this.pathStack.isClosed()) {
                        if (this.matchedRoot && PathMatcher.matchesAny(this.rootPaths, this.pathStack.getPath())) {
                            this.rootValue = this.pathStack.getValue();
                            this.matchedRoot = false;
                        } else if (this.copyBack && this.selectedKeys.containsKey(this.pathStack.getPath())) {
                            this.output.write(this.pathStack.getPath(), (String) this.selectedKeys.get(this.pathStack.getPath()), this.pathStack.getValue());
                        } else {
                            this.output.write(this.pathStack.getPath(), (String) this.mappings.get(this.pathStack.getPath()), this.pathStack.getValue());
                        }
                        this.pathStack.pop();
                    }
                } else {
                    if (this.filterUnmapped && !this.emitAll) {
                        updateSkipFlag();
                    }
                    // Empty tokens, and all tokens whose type is neither object nor array, are
                    // added to the open capture together with the pending property name; inEmpty
                    // marks this case for onValue.
                    if ((StringUtils.isNullOrEmpty(tokenValue) || this.tokens.getType() != OBJECT_TOKEN && this.tokens.getType() != ARRAY_TOKEN) && !this.pathStack.isClosed()) {
                        this.pathStack.pushNamed(tokenValue, this.pendingName);
                        this.inEmpty = true;
                    }
                }
            }
            // The base class still sees every token, captured or not, unless an exception was
            // thrown before this call.
            super.onToken(token);
        } catch (Exception e) {
            this.error = e;
        } finally {
            // Per-token state is reset even when an exception was stored.
            this.pendingName = null;
            this.inEmpty = false;
            this.skipCurrent = false;
        }
    }

    private void updateSkipFlag() {
        String current = this.currentPath.toString();
        // Skips the value unless mapAll is set and the current path is mapped; with mapAll off,
        // every value is skipped.
        this.skipCurrent = (this.mapAll && this.mappings.containsKey(current)) ? false : true;
    }

    @Override
    protected void onValue(String value) throws ProcedureException {
        // Inside a capture, an empty value is handled here and never reaches the pending-key
        // bookkeeping below.
        if (this.inEmpty && StringUtils.isNullOrEmpty(value)) {
            // With suffixEmptyValues, the last token is appended to each suffix builder in turn.
            // Each composed key that is mapped gets currentValue written under it, and each
            // builder is reset right after use.
            if (this.collecting && this.suffixEmptyValues) {
                int lastIndex = this.tokens.size() - 1;
                this.suffixPath.append(this.tokens.get(lastIndex));
                String arrayKey = this.suffixPath.toString();
                this.suffixPath.reset();
                if (this.mappings.containsKey(arrayKey)) {
                    this.output.write(arrayKey, (String) this.mappings.get(arrayKey), this.currentValue);
                }
                int lastIndex2 = this.tokens.size() - 1;
                this.altSuffixPath.append(this.tokens.get(lastIndex2));
                String pageKey = this.altSuffixPath.toString();
                this.altSuffixPath.reset();
                if (this.mappings.containsKey(pageKey)) {
                    this.output.write(pageKey, (String) this.mappings.get(pageKey), this.currentValue);
                }
            } else if (this.selectedKeys == null || !this.selectedKeys.containsKey(this.suffixPath.toString())) {
                super.onValue(value);
            }
            return;
        }
        // A value seen at a pending path, or at its suffix paths when suffixPaths is set, removes
        // that key. When none remain, pendingKeys becomes null and collecting ends. For example,
        // pending {/a, /b}: a value at /a leaves {/b}, and a value at /b ends collection.
        if (this.collecting && !this.inArray && this.collecting && this.pendingKeys != null && this.pendingKeys.size() > 0) {
            String key = this.currentPath.toString();
            if (this.pendingKeys.containsKey(key)) {
                this.pendingKeys.remove(key);
            }
            if (this.suffixPaths) {
                String suffix = this.suffixPath.toString();
                if (this.pendingKeys.containsKey(suffix)) {
                    this.pendingKeys.remove(suffix);
                }
                String suffix2 = this.altSuffixPath.toString();
                if (this.pendingKeys.containsKey(suffix2)) {
                    this.pendingKeys.remove(suffix2);
                }
            }
            if (this.pendingKeys.size() == 0) {
                this.pendingKeys = null;
                this.collecting = false;
            }
        }
        // Values flagged by updateSkipFlag are dropped.
        if (!this.skipCurrent) {
            super.onValue(value);
        }
    }

    /**
     * Pushes the mapped path that matches the opening container onto pathStack. It tries the exact
     * path, then path + "/" + textNode, then both suffix paths; every push clears pendingKeys.
     */
    private void pushResolvedKey(String key, boolean nullValue) throws ProcedureException {
        boolean noParent = true;
        if (this.mappings.containsKey(key)) {
            // An exact match is not pushed again when the open capture's path already starts with
            // it, unless nullValue forces the push.
            if (!this.pathStack.isEmpty() && this.pathStack.getPath().startsWith(key)) {
                noParent = false;
            }
            if (noParent || nullValue) {
                // With nullValue, a stack top at the same path is popped first, so the new push
                // replaces it.
                if (nullValue && !this.pathStack.isEmpty() && this.currentPath.equalsPath(this.pathStack.getPath())) {
                    this.pathStack.pop();
                }
                this.pathStack.push(key);
                this.pendingKeys = null;
            }
        } else if ((nullValue || this.pathStack.isEmpty()) && (this.objectRows || isArrayItem(this.tokens, this.tokens.size() - 1))) {
            String candidate = key + "/" + this.textNode;
            if (this.mappings.containsKey(candidate)) {
                if (nullValue && !this.pathStack.isEmpty() && PathMatcher.matches(candidate, this.pathStack.getPath())) {
                    this.pathStack.pop();
                }
                this.pathStack.push(candidate);
                this.pendingKeys = null;
            }
        }
        if (this.suffixPaths) {
            String suffix = this.suffixPath.toString();
            // A suffix key is skipped when the stack top already matches it, so the same suffix is
            // not pushed twice in a row.
            if (this.mappings.containsKey(suffix) && (this.pathStack.isEmpty() || !PathMatcher.matches(this.pathStack.getPath(), suffix))) {
                this.pathStack.push(suffix);
                this.pendingKeys = null;
            }
            String suffix2 = this.altSuffixPath.toString();
            if (this.mappings.containsKey(suffix2) && (this.pathStack.isEmpty() || !PathMatcher.matches(this.pathStack.getPath(), suffix2))) {
                this.pathStack.push(suffix2);
                this.pendingKeys = null;
            }
        }
    }

    /**
     * Records the path two tokens up as the parent, in array or object form by row kind; it does
     * nothing while no capture is open.
     */
    private void pushParentPath() throws ProcedureException {
        if (!this.pathStack.isEmpty()) {
            if (this.arrayRows) {
                this.pathStack.setArrayParent(parentPath(this.tokens.size() - 2, null));
            } else if (this.objectRows) {
                this.pathStack.setObjectParent(parentPath(this.tokens.size() - 2, null));
            }
        }
    }

    private void pushSelectedKey(String key, boolean nullValue) throws ProcedureException {
        // Same replace-or-push rule as pushResolvedKey, but matched against selectedKeys and
        // without the textNode or suffix fallbacks.
        if (this.selectedKeys.containsKey(key) && (this.pathStack.isEmpty() || !PathMatcher.matches(this.pathStack.getPath(), key))) {
            if (nullValue && !this.pathStack.isEmpty() && this.currentPath.equalsPath(this.pathStack.getPath())) {
                this.pathStack.pop();
            }
            this.pathStack.push(key);
        }
    }
}
