/*
 * The constructor parses from the tokenizer: the DATABASE keyword, an optional IF NOT EXISTS, the
 * name, then options until a token that is not an identifier. Each option's name words are
 * upper-cased and joined. The private constructor serves clone only.
 */
package ZenneVia;

/**
 * MySQL CREATE DATABASE [IF NOT EXISTS] name [option = value [,] ...] (CREATE already read), e.g. the
 * remoting server's DRIVER = '...', DBURL = '...'. An option name may have several words
 * (DEFAULT CHARACTER SET = utf8mb4).
 */
final class CreateDatabaseStatement extends QueryNode {
    private String name;
    private boolean ifNotExists = false;
    private ArgList<Option> options = new ArgList<Option>();

    private CreateDatabaseStatement() {
        super(null);
    }

    public CreateDatabaseStatement(SqlTokenizer tokens) throws Exception {
        super(null);
        tokens.expect("DATABASE");
        if (tokens.consumeIf("IF")) {
            tokens.expect("NOT");
            tokens.expect("EXISTS");
            ifNotExists = true;
        }
        name = QueryParser.parseName(tokens);
        // The loop ends at the first token that is not an identifier, such as the end of input or
        // ";". That token is left unread for the caller.
        while (tokens.current().type == TokenType.Identifier) {
            Option option = new Option();
            option.name = tokens.next().text.toUpperCase();
            while (tokens.current().type == TokenType.Identifier) {
                // Example: "default character set = utf8mb4" gives the name "DEFAULT CHARACTER
                // SET" and the value "utf8mb4".
                option.name = option.name + " " + tokens.next().text.toUpperCase();
            }
            tokens.expect("=");
            Token value = tokens.next();
            // The value may be a name, a string or a number; any other token, such as "(", raises
            // an error.
            if (!(value.isName() || value.type == TokenType.Str || value.type == TokenType.Number)) {
                throw tokens.error("expected the value of " + option.name + " but found " + value);
            }
            option.value = value.text;
            options.add(option);
            // Commas between options are optional.
            tokens.consumeIf(",");
        }
    }

    public String getName() {
        return name;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public ArgList<Option> getOptions() {
        return options;
    }

    @Override
    public Object clone() {
        CreateDatabaseStatement copy = new CreateDatabaseStatement();
        copy.name = name;
        copy.ifNotExists = ifNotExists;
        // The list is new, but it holds the same Option objects as the original.
        copy.options = new ArgList<Option>(options);
        return copy;
    }
}
