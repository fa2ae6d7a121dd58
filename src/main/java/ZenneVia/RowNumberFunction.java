package ZenneVia;

import java.sql.Types;

/**
 * _ROW_NUMBER_ is declared with INTEGER type and reports itself as non-deterministic.
 */
public class RowNumberFunction extends SqlFunction {

  public RowNumberFunction() {
    super( "_ROW_NUMBER_", Types.INTEGER, 0, 1 );
  }

  @Override
  public boolean isDeterministic() {
    return false;
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] aParameters) throws Exception {
    // The actual row number is not computed; a fixed placeholder is returned.
    return -1;
  }
}
