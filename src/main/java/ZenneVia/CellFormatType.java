package ZenneVia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A JSON tree node that can be used to organize the JSON nodes
 * into an array or object for serialization.
 */
public class CellFormatType extends JsonTreeNode<CellFormatType> {

  /**
   * A member whose name equals this marker is written with an empty key: appendJson emits the
   * quotes but not the name.
   */
  public static String EMPTY_MARKER = "~empty~";

  /**
   * When set on an OBJECT node, addChild records each child's position by name, so appendJson can
   * write members sorted by key.
   */
  private boolean keysIndexed = false;

  private TreeMap<String, ArrayList<Integer>> keyIndexes = new TreeMap<String, ArrayList<Integer>>(new KeyComparator());

  public CellFormatType() throws ProcedureException {
    this(VALUE, null, null, DEFAULT_PATH_COUNT);
  }

  public CellFormatType(int type) throws ProcedureException {
    this(type, null, null, DEFAULT_PATH_COUNT);
  }

  public CellFormatType(int type, String name) throws ProcedureException {
    this(type, name, null, DEFAULT_PATH_COUNT);
  }

  public CellFormatType(int type, String name, String value) throws ProcedureException {
    this(type, name, value, DEFAULT_PATH_COUNT);
  }

  public CellFormatType(int type, String name, String value, int pathCount) throws ProcedureException {
    this(type, name, value, pathCount, null, false);
  }

  public CellFormatType(int type, String name, String value, int pathCount, Vector<CellFormatType> children,
                        boolean indexKeys) throws ProcedureException {
    super(type, name, value, pathCount, children);
    this.keysIndexed = indexKeys;
  }

  @Override
  public String toString() {
    return toJsonString("  ", false);
  }

  public String toJsonString(String indent, boolean pretty) {
    StringBuilder sb = new StringBuilder();
    appendJson(indent, sb, pretty);
    return sb.toString();
  }

  @Override
  public void addChild(CellFormatType node) throws ProcedureException {
    super.addChild(node);

    // if keys are indexed, add the node to our lookup map
    if (this.getType() == JsonTreeNode.OBJECT && keysIndexed) {
      String name = node.getName();
      // Indexed objects need a key for every member. A null name is rejected only after
      // super.addChild has already appended the node.
      if (name == null) {
        throw SqlExceptions.create(new SqlMessage(327685,
                "Invalid JSON parsing state. Attempting to index NULL for object name/value pair's name."));
      }

      // append the node to our array list
      Integer index = getChildren().size() - 1;
      // The node is already appended, so its index is size - 1. A repeated name adds a further
      // index to the same list, keeping insertion order.
      if (!keyIndexes.containsKey(name)) {
        ArrayList<Integer> nodeIndexes = new ArrayList<Integer>();
        nodeIndexes.add(index);
        keyIndexes.put(name, nodeIndexes);
      } else {
        keyIndexes.get(name).add(index);
      }
    }
  }

  @Override
  public CellFormatType copy(final CellFormatType other) throws ProcedureException {
    // The copy takes the source's keysIndexed flag, and its children go through addChild, so the
    // key index is rebuilt for the copy.
    final CellFormatType theCopy = new CellFormatType(other.getType(), other.getName(), other.getValue(),
      other.getPathCount(), null, other.keysIndexed);
    for (int i = 0; i < other.getChildren().size(); i++) {
      CellFormatType copiedNode = copy(other.getChild(i));
      theCopy.addChild(copiedNode);
    }
    return theCopy;
  }

  /**
   * This function will add the resulting JSON String directly into the provided <code>StringBuilder</code> specified to continue
   * in the streamline manner of generation (to increase performance)
   *
   * @param JSON_TAB     whitespace that prefixes any newly generated lines (which is generally a tab)
   * @param sb           the object builder which we append our string elements to
   * @param prettyOutput if false, it will strip out whitespace, producing minified JSON
   */
  public void appendJson(String JSON_TAB, StringBuilder sb, boolean prettyOutput) {

    // Pretty output breaks lines with CRLF; minified output adds no line breaks.
    String newline = (prettyOutput) ? "\r\n" : "";
    // Only a non-empty builder gets a leading line break, so the first node written starts on the
    // first line.
    if (sb.length() > 0) {
      sb.append(newline);
    }

    // if the node is a value, add it and return
    if (this.getType() == VALUE && StringUtils.isNullOrEmpty(this.getName())) {
      sb.append(JSON_TAB);
      appendValue(sb);
      return;
    }

    // if we are not the first node, append our JSON tab
    if (sb.length() > 0) {
      // Non-container nodes always get a "name": prefix. Named containers get one unless their
      // parent is an array. The first node written never gets a key.
      if ((this.getType() != OBJECT && this.getType() != ARRAY) || !StringUtils.isNullOrEmpty(this.getName()) &&
        (this.getParent() == null || this.getParent().getType() != ARRAY)) {
        sb.append(JSON_TAB).append(QUOTE);
        if (!CellFormatType.EMPTY_MARKER.equals(this.getName())) {
          sb.append(this.getName());
        }
        sb.append(QUOTE).append(":");
        if (prettyOutput) {
          sb.append(" ");
        }
      } else {
        sb.append(JSON_TAB);
      }
    }

    if (this.getType() == ARRAY) {
      sb.append("[");
    } else if (this.getType() == OBJECT) {
      sb.append("{");
    }

    boolean hasChildren = (getChildren().size() > 0);
    if (!hasChildren) {
      if (this.getType() == VALUE || this.getValue() != null) {
        appendValue(sb);
      }

      // An ARRAY closes here only when its stored value is empty, and an OBJECT only when its
      // value does not already end with '}'.
      if (this.getType() == ARRAY && StringUtils.isNullOrEmpty(this.getValue())) {
        sb.append("]");
      } else if (this.getType() == OBJECT && (StringUtils.isNullOrEmpty(this.getValue()) || !this.getValue().endsWith("}"))) {
        sb.append("}");
      }
    } else {
      String nestedTab = (prettyOutput) ? JSON_TAB + "  " : "";
      // Indexed objects write members in ascending key order, not insertion order. Duplicate keys
      // stay adjacent.
      if (this.getType() == OBJECT && keysIndexed) {
        // Add each object key/value pair in ASC order.
        Iterator<String> iter = keyIndexes.keySet().iterator();
        String key;
        int count = 0;
        while (iter.hasNext()) {
          key = iter.next();
          ArrayList<Integer> keyIndexList = keyIndexes.get(key);

          for (Integer index : keyIndexList) {
            getChild(index).appendJson(nestedTab, sb, prettyOutput);
            sb.append(",");
            count++;
          }
        }

        // remove last "," if we have 1+ nodes
        if (count > 0) {
          // Every member was followed by a comma, so the trailing one is dropped.
          sb.setLength(sb.length() - 1);
        }
      } else { // no ordering requirement
        for (int i = 0; i < getChildren().size(); i++) {
          if (i > 0) {
            sb.append(",");
          }
          getChild(i).appendJson(nestedTab, sb, prettyOutput);
        }
      }

      if (this.getType() == ARRAY) {
        sb.append(newline).append(prettyOutput ? JSON_TAB : "").append("]");
      } else {
        sb.append(newline).append(prettyOutput ? JSON_TAB : "").append("}");
      }

    }

  }

  /**
   * Class used to provide a comparison function for the TreeMap utilities.  We want to override
   * the default (if any) comparator function and present our own at the same time.
   */
  static class KeyComparator implements Comparator {
    private KeyComparator() {
    }

    ;

    /**
     * This is plain String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha".
     */
    public int compareKeys(String key1, String key2) {
      return key1.compareTo(key2);
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareKeys((String) o1, (String) o2);
    }
  }


}
