package ZenneVia;

import java.util.ArrayList;

abstract class PrivilegeStatement extends QueryNode {

   protected PrivilegeObjectType objectType;
   protected ArrayList<String> privileges = new ArrayList();
   protected ArrayList<String> accounts = new ArrayList();
   protected PrivilegeLevel level;


   protected PrivilegeStatement() {
      super(null);
   }

   protected PrivilegeStatement(SqlTokenizer tokens) throws Exception {
      super(null);
      PrivilegeListReader privilegeReader = new PrivilegeListReader(tokens, this.privileges);
      privilegeReader.parse();
      tokens.expect("ON");
      PrivilegeObjectTypeReader objectTypeReader = new PrivilegeObjectTypeReader(tokens);
      objectTypeReader.parse();
      this.objectType = objectTypeReader.getResult();
      PrivilegeLevelReader levelReader = new PrivilegeLevelReader(tokens);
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
      this.level.toSql(out);
      out.append(" ").append(preposition).append(" ").append(String.join(", ", this.accounts));
   }
}
