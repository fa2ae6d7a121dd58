/*
 * Parses the tail of a CREATE DATABASE or CREATE USER statement into a type, a name, an if-exists
 * flag and a list of name/value options. The parsing constructor consumes tokens strictly left to
 * right. For a user it reads the single IDENTIFIED BY value as a PASSWORD option. For a database
 * it reads comma-separated name = value pairs. findOption and getOptionNames read the collected
 * options, and accept does nothing, so visitors never descend into this node.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CreateDatabaseUserStatement extends QueryNode {

    private DbObjectType type;
    private String name;
    private boolean ifExists = false;
    private ArgList<Option> options = new ArgList<>();

    public CreateDatabaseUserStatement() {
        super(null);
    }

    /**
     * The first token must be DATABASE or USER; anything else stops parsing with a positioned
     * error.
     */
    public CreateDatabaseUserStatement(SqlTokenizer parser) throws Exception {
        super(null);
        Token token = parser.next();
        if (token.is("DATABASE")) {
            type = DbObjectType.DATABASE;
        } else if (token.is("USER")) {
            type = DbObjectType.USER;
        } else {
            throw parser.error(MessageFormatter.format("Unknown token {0} encountered during parsing at position {1}", token.text, parser.getPosition()));
        }

        Token token2 = parser.next();
        // An IF token must be followed by EXISTS, and the token after that becomes the candidate
        // name.
        if (token2.is("IF")) {
            parser.expect("EXISTS");
            token2 = parser.next();
            ifExists = true;
        }

        // Reaching the end of input where a name is expected is reported as an unknown token at
        // the current position.
        if (token2.isEnd()) {
            throw parser.error(MessageFormatter.format("Unknown token {0} encountered during parsing at position {1}", token2.text, parser.getPosition()));
        }

        name = token2.text;
        // For a user, the password is always stored under the fixed option name PASSWORD, whatever
        // the input spells.
        if (type == DbObjectType.USER) {
            Option option = new Option();
            option.name = "PASSWORD";
            token2 = parser.current();
            // A current token beginning with '@' is skipped, and a bare '@' token right after it
            // is skipped too, so IDENTIFIED BY can follow them.
            if (token2.text.startsWith("@")) {
                token2 = parser.next();
                if (token2.text.equals("@")) {
                    parser.next();
                }
            }

            parser.expect("IDENTIFIED");
            parser.expect("BY");
            option.value = parser.next().text;
            options.add(option);
        } else {
            // Reads pairs until the token after a value is not a comma. For example, "version = 2,
            // x = y" stores VERSION=2 and x=y. VERSION is normalised to upper case, but other
            // names keep their spelling.
            do {
                Option option = new Option();
                token2 = parser.next();
                if (StringUtils.equalsIgnoreCase("VERSION", token2.text)) {
                    option.name = "VERSION";
                } else {
                    option.name = token2.text;
                }

                // Each option name must be followed by '=', or expect fails.
                parser.expect("=");
                option.value = parser.next().text;
                options.add(option);
                if (!parser.current().is(",")) {
                    break;
                }

                parser.next();
            } while (true);
        }
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public DbObjectType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive linear scan that returns the first matching option, so with duplicate names
     * the earliest wins. It returns null when nothing matches.
     */
    public Option findOption(String name) {
        Iterator<Option> iterator = options.iterator();

        Option option;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            option = iterator.next();
        } while (!StringUtils.equalsIgnoreCase(option.name, name));

        return option;
    }

    /**
     * Names come back in parse order, duplicates included.
     */
    public List<String> getOptionNames() {
        ArrayList<String> list = new ArrayList<>();
        Iterator<Option> iterator = options.iterator();

        while (iterator.hasNext()) {
            Option option = iterator.next();
            list.add(option.name);
        }

        return list;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        //empty
    }

    @Override
    public Object clone() {
        // The no-argument constructor skips parsing, and every field is then copied from this
        // instance.
        CreateDatabaseUserStatement statement = new CreateDatabaseUserStatement();
        statement.type = type;
        statement.name = name;
        statement.ifExists = ifExists;
        statement.options = (ArgList<Option>) options.clone();
        return statement;
    }
}
