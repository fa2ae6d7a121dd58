package ZenneVia;

import java.util.ArrayList;

abstract class PrivilegeStatement extends QueryNode {

   protected PrivilegeObjectType sheet;
   protected ArrayList<String> headerNames = new ArrayList();
   protected ArrayList<String> headerValues = new ArrayList();
   protected PrivilegeLevel summary;


   protected PrivilegeStatement() {
      super(null);
   }

   protected PrivilegeStatement(SqlTokenizer ctx) throws Exception {
      super(null);
      PrivilegeListReader hReader = new PrivilegeListReader(ctx, this.headerNames);
      hReader.parse();
      ctx.expect("ON");
      PrivilegeObjectTypeReader sReader = new PrivilegeObjectTypeReader(ctx);
      sReader.parse();
      this.sheet = sReader.getResult();
      PrivilegeLevelReader sumReader = new PrivilegeLevelReader(ctx);
      sumReader.parse();
      this.summary = sumReader.getResult();
   }

   @Override
   public void accept(QueryVisitor input) throws Exception {
   }

   // writes "verb privileges ON [type] level preposition accounts", e.g. GRANT ... TO ...
   protected void writeClause(SqlWriter out, String verb, String preposition) {
      out.append(verb).append(" ").append(String.join(", ", this.headerNames)).append(" ON ");
      if (this.sheet != null) {
         out.append(this.sheet.toString()).append(" ");
      }
      this.summary.toSql(out);
      out.append(" ").append(preposition).append(" ").append(String.join(", ", this.headerValues));
   }
}
