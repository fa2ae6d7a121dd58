/*
 * Parses CREATE USER [IF NOT EXISTS] user IDENTIFIED BY password, starting at the USER keyword,
 * into a query node that holds the user name, host, password and the IF NOT EXISTS flag. clone
 * copies all four fields into a new node.
 */
package ZenneVia;

final class CreateUserStatement extends QueryNode
{
    private String userName;
    private String password;
    private boolean ifNotExists = false;
    private String hostName;

    public CreateUserStatement(SqlTokenizer tokens) throws Exception
    {
        super(null);
        tokens.expect("USER");
        Token next = tokens.current();

        // IF must be followed by NOT EXISTS, or expect fails; next is then re-read past those
        // keywords.
        if (next.is("IF"))
        {
            tokens.next();
            tokens.expect("NOT");
            tokens.expect("EXISTS");
            next = tokens.current();
            ifNotExists = true;
        }

        // If the tokens end where the user spec should start, the error reports the token text and
        // position.
        if(next.isEnd())
        {
            throw tokens.error(MessageFormatter.format(
                    "Unknown token {0} encountered during parsing at position {1}",
                    next.text,
                    Integer.valueOf(tokens.getPosition())));
        }

        UserSpecParser userSpec = new UserSpecParser(tokens);
        userSpec.parse();
        this.userName = userSpec.getName();
        this.hostName = userSpec.getHost();
        tokens.expect("IDENTIFIED");
        tokens.expect("BY");
        // The token after BY becomes the password text.
        this.password = tokens.next().text;
    }

    public CreateUserStatement()
    {
        super(null);
    }

    public String getUserName()
    {
        return this.userName;
    }

    public boolean isIfNotExists()
    {
        return this.ifNotExists;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        CreateUserStatement result = new CreateUserStatement();
        result.userName = this.userName;
        result.password = this.password;
        result.ifNotExists = this.ifNotExists;
        result.hostName = this.hostName;
        return result;
    }
}
