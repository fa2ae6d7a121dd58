package ZenneVia;

/**
 * Permission grant clause node
 */
final class GrantClause
  extends AbstractSheetContext
{
  /**
   * list of NameValue structures, with each entry
   * containing a name and a value.
   */
  private ArgList<Option> withClauseEntries = new ArgList<Option>();


  /** Creates an empty grant statement to be parsed */
  public GrantClause()
  {
    super();
  }


  /** Creates a new GrantClause from a parser that is parsing SQL.
   *  @param p the parser
   */
  public GrantClause(SqlTokenizer p)
      throws Exception
  {
    super(p);

    p.expect("TO");
    NameListRule         account = new NameListRule(p);
    // Accounts are separated by commas; parsing stops at the first token that is not a comma.
    while (true)
    {
      account.parse();
      accounts.add(account.result());
      if (!p.current().is(","))
      {
        break;
      }
      p.next();
    }

    if (!p.current().is("WITH"))
    {
      return;
    }
    
    p.next();
    // Each WITH entry is a name token followed by a value token. Entries are read until the end of
    // input or a semicolon.
    do
    {
      Option lv = new Option();
      lv.name = p.next().text;
      lv.value = p.next().text;
      withClauseEntries.add(lv);
    }
    while (!p.current().isEnd() && !p.current().is(";"));
  }

  @Override
  public Object clone()
  {
    // The copy shares the same account, privilege and option lists with this clause.
    GrantClause rv = new GrantClause();
    rv.accounts = accounts;
    rv.level = level;
    rv.objectType = objectType;
    rv.privileges = privileges;
    rv.withClauseEntries = withClauseEntries;
    return rv;
  }

  @Override
  public void toSql(SqlWriter out)
  {
    writeClause(out, "GRANT", "TO");
    for (int i = 0; i < withClauseEntries.size(); i++)
    {
      Option entry = withClauseEntries.get(i);
      out.append(i == 0 ? " WITH " : " ").append(entry.name.toUpperCase()).append(" ").append(String.valueOf(entry.value));
    }
  }
}
