/*
 * Drives a BatchRowWriter through a fixed order of steps. It initializes the writer from the
 * request and attaches a chunk strategy sized from the writer's maximum rows, column count and
 * page size. It then processes rows, flushes batches and collects results.
 */
package ZenneVia;

public class SmartsheetTool extends BaseCommand implements CommandListener, ResultListener {

   private BatchRowWriter exporter;

   @Override
   public void execute(RequestContext ctx) throws ProcedureException {
      exporter = new BatchRowWriter();
      exporter.initialize(ctx);
      ChunkStrategy sink = ChunkStrategyFactory.createStrategy(exporter.getMaxRows(), exporter.getColumnCount(), exporter.getPageSize());
      exporter.setSink(sink);
      exporter.processRows();
      exporter.flushBatches();
      exporter.collectResults();
   }

   @Override
   public void processItem(ParameterSource item) throws ProcedureException {
   }

   @Override
   public String getName() {
      return null;
   }
}
