package ZenneVia;

import java.util.ArrayList;

abstract class AbstractSheetContext extends QueryNode {

   protected SheetData sheet;
   protected ArrayList<String> headerNames = new ArrayList();
   protected ArrayList<String> headerValues = new ArrayList();
   protected SummaryData summary;


   protected AbstractSheetContext() {
      super(null);
   }

   protected AbstractSheetContext(SqlTokenizer ctx) throws Exception {
      super(null);
      HeaderReader hReader = new HeaderReader(ctx, this.headerNames);
      hReader.parse();
      ctx.expect("ON");
      SheetReader sReader = new SheetReader(ctx);
      sReader.parse();
      this.sheet = sReader.getResult();
      SummaryReader sumReader = new SummaryReader(ctx);
      sumReader.parse();
      this.summary = sumReader.getResult();
   }

   @Override
   public void accept(QueryVisitor input) throws Exception {
   }
}
