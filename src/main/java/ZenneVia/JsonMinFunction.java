/*
 * Implements JSON_MIN with exactly two arguments. JsonValueExtractor pulls string values from the
 * arguments, and the smallest numeric value among them is returned as a Double.
 */
package ZenneVia;

import java.sql.Types;
import java.util.Vector;

public class JsonMinFunction extends SqlFunction {

    public JsonMinFunction() {
        super("JSON_MIN", Types.DOUBLE, 2, 2);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        // When checkArgs rejects the arguments, the result is null instead of an error.
        if (!checkArgs(args, true)) {
            return null;
        }

        Vector<String> values = JsonValueExtractor.extractValues(args);
        Double min = null;
        for (String raw : values) {
            // Null or empty values are skipped; if every value is skipped, min stays null and null
            // is returned.
            if (!StringUtils.isNullOrEmpty(raw)) {
                try {
                    double val = Values.toDouble(raw, 0.0);
                    if (min == null) {
                        min = val;
                    } else if (val < min) {
                        min = val;
                    }
                } catch (Exception ex) {
                    // Any exception during conversion becomes a function error that names the raw
                    // value.
                    throw FunctionErrors.create("Function", MessageFormatter.format("The value {0} is not a numeric.", new Object[] { raw }), new Object[] {});
                }
            }
        }
        return min;
    }
}
