/*
 * Typed view over an attribute with tag code 29 and format LIST8. It keeps the value in item 0,
 * the label in item 1 and a table in item 2, and exposes two flags. wrap copies a non-null
 * attribute into a new instance and returns null otherwise.
 */
package ZenneVia;

import java.util.Hashtable;

class StringAttribute extends Attribute {

   public StringAttribute() {
      setTag(tagFor(29L));
      setFormatCode(LIST8);
   }

   public StringAttribute(String value, String label) {
      setTag(tagFor(29L));
      setFormatCode(LIST8);
      setValue(value);
      setLabel(label);
   }

   public String getValue() {
      // getValue passes null as the fallback, while getLabel passes the empty string.
      return stringOf(getItem(0), null);
   }

   public String getLabel() {
      return textOf(getItem(1), "");
   }

   public Hashtable getTable() {
      return tableOf(getItem(2));
   }

   public boolean isEnabled() {
      return hasFlag(1);
   }

   public boolean isHidden() {
      return hasFlag(2);
   }

   public void setValue(String v) {
      setItem(fromString(v), 0);
   }

   public void setLabel(String lab) {
      setItem(fromText(lab), 1);
   }

   public static StringAttribute wrap(Attribute attribute) {
      if (attribute != null && !attribute.isNull()) {
         StringAttribute result = new StringAttribute();
         result.copyFrom(attribute);
         return result;
      }
      return null;
   }
}
