package ZenneVia;

import java.util.Map;

/**
 * MYSQL_SYSTEM_VARIABLE(name, scope), as MysqlDialect reads @@[GLOBAL.|SESSION.]name: the value the
 * context holds under "@@name" (names in any case). The session has one value per variable, so the scope
 * does not change it.
 */
public class SystemVariableFunction extends SqlFunction {

    public SystemVariableFunction() {
        super("MYSQL_SYSTEM_VARIABLE", VALUE_TYPE, 1, 2);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        String name = Values.toText(args[0], "");
        for (Map.Entry<String, Object> entry : ctx.getConstants().entrySet()) {
            if (("@@" + name).equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        throw ErrorFactory.create("Unknown system variable '{0}'", name);
    }
}
