package ZenneVia;

class MySqlWriter extends SqlWriter
{
	public MySqlWriter ( )
	{
		super(new StringBuilder());

		setSyntax(SyntaxProfiles.STANDARD.getRules());
	}

	@Override
	public String getName()
	{
		return "MySQL";
	}

	@Override
	public SqlWriter copy()
	{
		return new MySqlWriter();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
