/*
 * SQL writer named MySQL that uses the standard syntax rules; copying or cloning builds a new,
 * freshly configured writer rather than duplicating state.
 */
package ZenneVia;

class MySqlDriverDefinition extends SqlWriter
{
	public MySqlDriverDefinition ( )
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
		return new MySqlDriverDefinition();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
