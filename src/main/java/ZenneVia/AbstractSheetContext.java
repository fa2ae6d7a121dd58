/*
 * Holds the parts of a privilege-style statement and writes them back as SQL text: a list of
 * privilege names, an optional object type, a level and a list of accounts. The parsing
 * constructor reads tokens in a fixed order: privileges, the ON keyword, the object type, then the
 * level. It does not fill accounts. writeClause puts these parts between a caller-chosen verb and
 * preposition.
 */
package ZenneVia;

import java.util.ArrayList;

abstract class AbstractSheetContext extends QueryNode {

   protected SheetData objectType;
   protected ArrayList<String> privileges = new ArrayList();
   protected ArrayList<String> accounts = new ArrayList();
   protected SummaryData level;


   protected AbstractSheetContext() {
      super(null);
   }

   protected AbstractSheetContext(SqlTokenizer tokens) throws Exception {
      super(null);
      // The reader is given the privileges list itself, not a copy.
      HeaderReader privilegeReader = new HeaderReader(tokens, this.privileges);
      privilegeReader.parse();
      tokens.expect("ON");
      SheetReader objectTypeReader = new SheetReader(tokens);
      objectTypeReader.parse();
      this.objectType = objectTypeReader.getResult();
      SummaryReader levelReader = new SummaryReader(tokens);
      levelReader.parse();
      this.level = levelReader.getResult();
   }

   @Override
   public void accept(QueryVisitor input) throws Exception {
   }

   // writes "verb privileges ON [type] level preposition accounts", e.g. GRANT ... TO ...
   protected void writeClause(SqlWriter out, String verb, String preposition) {
      out.append(verb).append(" ").append(String.join(", ", this.privileges)).append(" ON ");
      if (this.objectType != null) {
         out.append(this.objectType.toString()).append(" ");
      }
      // level must be set before this is called; the no-argument constructor leaves it null.
      this.level.toSql(out);
      out.append(" ").append(preposition).append(" ").append(String.join(", ", this.accounts));
   }
}
