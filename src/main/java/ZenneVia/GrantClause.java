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
  private ArgList<NameValue> withClauseEntries = new ArgList<NameValue>();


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
    NameListRule         listRule = new NameListRule(p);
    while (true)
    {
      listRule.parse();
      headerValues.add(listRule.result());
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
    do
    {
      NameValue lv = new NameValue();
      lv.name = p.next().text;
      lv.value = p.next().text;
      withClauseEntries.add(lv);
    }
    while (!p.current().isEnd());
  }

  @Override
  public Object clone()
  {
    GrantClause rv = new GrantClause();
    rv.headerValues = headerValues;
    rv.summary = summary;
    rv.sheet = sheet;
    rv.headerNames = headerNames;
    return rv;
  }
}
