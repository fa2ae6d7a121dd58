/*
 * Renders an ALTER USER or ALTER DATABASE command from the wrapped CreateDatabaseUserStatement.
 * Any other statement type yields an empty string. User commands end with a masked IDENTIFIED BY
 * clause. Database commands append each named option as name = 'value', with secrets masked inside
 * a DBURL value.
 */
package ZenneVia;

import java.util.List;

final class AlterDatabaseStatement extends ConnectionAware {
    public String getSql() {
        if (!(this.statement instanceof CreateDatabaseUserStatement)) {
            return "";
        }
        CreateDatabaseUserStatement stmt = (CreateDatabaseUserStatement) this.statement;
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER ");
        if (stmt.getType() == DbObjectType.USER) {
            builder.append("USER ");
        } else {
            builder.append("DATABASE ");
        }
        if (stmt.isIfExists()) {
            builder.append("IF EXISTS ");
        }
        builder.append(stmt.getName());
        if (stmt.getType() == DbObjectType.USER) {
            // No password value is read here; the clause always carries the same fixed run of
            // asterisks.
            builder.append(" IDENTIFIED BY '*****'");
            return builder.toString();
        }
        List optionNames = stmt.getOptionNames();
        StringBuilder options = new StringBuilder();
        for (String name : (List<String>) optionNames) {
            // A separator goes before every option but the first, e.g. options a and b give "a =
            // '1', b = '2'".
            if (options.length() > 0) {
                options.append(", ");
            }
            Option option = stmt.findOption(name);
            options.append(option.name).append(" = '");
            // Only a DBURL value, matched with case ignored, is passed through maskSecrets with
            // SENSITIVE_PARAMETERS; other values are written as they are.
            if (StringUtils.equalsIgnoreCase("DBURL", option.name)) {
                options.append(StringUtils.maskSecrets((String) option.value, SENSITIVE_PARAMETERS));
            } else {
                options.append(option.value);
            }
            options.append("'");
        }
        // With no options, the result ends in a single trailing space.
        builder.append(" ").append(options.toString());
        return builder.toString();
    }
}
