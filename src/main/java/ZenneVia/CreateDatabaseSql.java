/*
 * Rebuilds the CREATE DATABASE text from the parsed statement, or returns an empty string for any
 * other statement; each option is written as name = quoted value.
 */
package ZenneVia;

/**
 * Writes a CREATE DATABASE statement with its secrets masked: the password-like keys inside DBURL and
 * options named like them.
 */
final class CreateDatabaseSql extends ConnectionAware {

    public String getSql() {
        if (!(statement instanceof CreateDatabaseStatement)) {
            return "";
        }
        CreateDatabaseStatement stmt = (CreateDatabaseStatement) statement;
        SqlWriter out = new MySqlDriverDefinition();
        out.append("CREATE DATABASE ").append(stmt.isIfNotExists() ? "IF NOT EXISTS " : "").appendName(stmt.getName());
        for (int i = 0; i < stmt.getOptions().size(); i++) {
            Option option = stmt.getOptions().get(i);
            String value = (String) option.value;
            // For DBURL, the text is kept and only the sensitive keys inside it are masked; any
            // other option whose name is in SENSITIVE_PARAMETERS, in any case, is replaced whole
            // by five asterisks.
            if (StringUtils.equalsIgnoreCase("DBURL", option.name)) {
                value = StringUtils.maskSecrets(value, SENSITIVE_PARAMETERS);
            } else if (StringUtils.isAnyOf(SENSITIVE_PARAMETERS, option.name, true)) {
                value = "*****";
            }
            out.append(i > 0 ? ", " : " ").append(option.name).append(" = ").append(SqlWriter.quoteString(value));
        }
        return out.getText();
    }
}
