package ZenneVia;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A table, view or procedure: a definition of SmartsheetMetadata (an rsb:script read by parse) or a
 * sheet or report of the account. It has its columns (a procedure: its inputs and outputs), the
 * attributes of its rsb:info (by name in any case: "other:relativexpath", "OTHER:VIEWID", ...), the
 * op of each method block (GET, POST, MERGE, DELETE; "" for an op outside any block) and the script's
 * inputs (its rsb:set values and the inputs' defaults).
 */
public class TableInfo {
    private final String name;
    private final String type;
    private final String description;
    private final Map<String, String> operations;
    private final boolean procedure;
    private final ArrayList<ColumnInfo> columns;
    /**
     * Case-insensitive keys: a later attribute differing only in case replaces the earlier one.
     */
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Insertion order is kept, and getInputs hands out this live map, not a copy.
     */
    private final Map<String, String> inputs = new LinkedHashMap<String, String>();

    public TableInfo(String catalog, String schema, String name, String type, String description,
            Map<String, String> operations, boolean procedure, ArrayList<ColumnInfo> columns) {
        this.name = name;
        this.type = type;
        this.description = description;
        // A null map becomes an empty one, so getOperation returns null instead of failing. Unlike
        // parse's map, this one compares methods by case.
        this.operations = operations == null ? new TreeMap<String, String>() : operations;
        this.procedure = procedure;
        this.columns = columns;
    }

    // info with the attributes added
    public static TableInfo withAttributes(TableInfo info, Hashtable attributes) {
        for (Object key : attributes.keySet()) {
            info.attributes.put(key.toString(), String.valueOf(attributes.get(key)));
        }
        return info;
    }

    public String getName() {
        return name;
    }

    // TABLE, VIEW, SYSTEM TABLE or PROCEDURE
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isProcedure() {
        return procedure;
    }

    // the attribute's value (by name in any case), null when there is none
    public String get(String name) {
        return attributes.get(name);
    }

    // the op of the method block, else the op outside any block; null when there is none
    public String getOperation(String method) {
        String op = operations.get(method);
        // A method without a block of its own falls back to the op outside any block. With only a
        // "" op, DELETE gets that op.
        return op != null ? op : operations.get("");
    }

    public ColumnSet getColumnSet() {
        return new ColumnSet(columns.toArray(new ColumnInfo[0]));
    }

    // the rsb:set values and the inputs' defaults, by name
    public Map<String, String> getInputs() {
        return inputs;
    }

    /**
     * Reads an rsb:script (a table's .RSD or a procedure's .RSB): its rsb:info (title, description,
     * attributes; the attr, input and output elements as columns, each with its attributes and "element"
     * naming its kind), its method blocks with the op they call or push, and its rsb:set values.
     */
    public static TableInfo parse(String script, boolean procedure) throws ProcedureException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespaces are off, so "rsb:info" and the other tags match by their literal prefixed
            // names.
            factory.setNamespaceAware(false);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(script))).getDocumentElement();
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, "The table definition could not be read: " + e.getMessage());
        }
        // Throws when the script has no rsb:info. With several, only the first in document order
        // is read.
        Element info = first(root, "rsb:info");
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        Map<String, String> operations = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        Map<String, String> defaults = new LinkedHashMap<String, String>();
        for (Node n = info.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                String colName = e.getAttribute("name");
                // "Foo#" becomes the column "Foo", while the column's copied attributes keep
                // "name" as written.
                if (colName.endsWith("#")) {
                    colName = colName.substring(0, colName.length() - 1);
                }
                // An absent attribute reads as "", so a missing columnsize gives the default 0.
                ColumnInfo column = new ColumnInfo(colName, ValueTypes.typeCode(e.getAttribute("xs:type")),
                        StringUtils.parseInt(e.getAttribute("columnsize"), 0));
                NamedNodeMap attrs = e.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    column.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                }
                column.setAttribute("element", e.getTagName());
                // A default counts even for an element that adds no column, such as "*" or a
                // repeated name.
                if (e.hasAttribute("default")) {
                    defaults.put(colName, e.getAttribute("default"));
                }
                // "*" takes any input; an input named like a column (e.g. TableName) is that column; a procedure's output
                // named like its input (OAuthRefreshToken) is a column of its own
                if (!colName.equals("*") && (!hasColumn(columns, colName) || procedure && e.getTagName().equals("output"))) {
                    columns.add(column);
                }
            }
        }
        // All descendants in document order, so a later rsb:set replaces an earlier one and any
        // rsb:info default of the same name.
        NodeList all = root.getElementsByTagName("*");
        boolean writes = false;
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String tag = e.getTagName();
            if ((tag.equals("rsb:call") || tag.equals("rsb:push")) && e.hasAttribute("op")) {
                Node block = e.getParentNode();
                // An op directly under the root, or under an element without a method attribute,
                // is kept under "". A later op for the same method replaces the earlier one.
                String method = block instanceof Element && block != root ? ((Element) block).getAttribute("method") : "";
                operations.put(method, e.getAttribute("op"));
                // Any method block other than GET makes the definition a TABLE; otherwise it is a
                // VIEW.
                writes |= !method.isEmpty() && !method.equalsIgnoreCase("GET");
            } else if (tag.equals("rsb:set")) {
                defaults.put(e.getAttribute("attr"), e.getAttribute("value"));
            }
        }
        String title = info.getAttribute("title");
        // Precedence: procedure first, then a title starting with sys_ in any case, then whether
        // it writes.
        String type = procedure ? "PROCEDURE" : title.toLowerCase().startsWith("sys_") ? "SYSTEM TABLE" : writes ? "TABLE" : "VIEW";
        // Falls back to desc, and gives "" when neither attribute is present.
        String description = info.hasAttribute("description") ? info.getAttribute("description") : info.getAttribute("desc");
        TableInfo table = new TableInfo(DataConnection.CATALOG, DataConnection.SCHEMA, title, type, description, operations, procedure, columns);
        NamedNodeMap attrs = info.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            // This also copies title and description, so get("title") works.
            table.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        table.inputs.putAll(defaults);
        return table;
    }

    static boolean hasColumn(Iterable<ColumnInfo> columns, String name) {
        for (ColumnInfo c : columns) {
            if (c.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static Element first(Element root, String tag) throws ProcedureException {
        NodeList list = root.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            throw ErrorFactory.create("The table definition has no {0}.", tag);
        }
        return (Element) list.item(0);
    }
}
