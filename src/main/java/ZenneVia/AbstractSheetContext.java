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

   protected AbstractSheetContext(SqlTokenizer ctx) throws Exception {
      super(null);
      HeaderReader hReader = new HeaderReader(ctx, this.privileges);
      hReader.parse();
      ctx.expect("ON");
      SheetReader sReader = new SheetReader(ctx);
      sReader.parse();
      this.objectType = sReader.getResult();
      SummaryReader sumReader = new SummaryReader(ctx);
      sumReader.parse();
      this.level = sumReader.getResult();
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
      this.level.toSql(out);
      out.append(" ").append(preposition).append(" ").append(String.join(", ", this.accounts));
   }
}
