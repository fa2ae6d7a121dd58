/*
 * Builds the variable text token by token, splits off an optional prefix, then reads an optional
 * LIMIT in either the 'offset, count' or the 'count OFFSET offset' form. The prefix is upper-cased
 * and the name kept as written, and construction fails with a syntax error when no name was found.
 */
package ZenneVia;

/**
 * A MySQL variable sent as a statement: @@[scope.]name or @[catalog.]name, with an optional LIMIT.
 */
final class LimitClause extends QueryNode {
	private String catalog;
	private String name;
	private int offset = 0;
	private int limit = 0;

	/**
	 * Reads the variable and its LIMIT.
	 */
	public LimitClause(SqlTokenizer enumerator, SqlDialect dialect) throws Exception {
		super(dialect);
		// next returns the current token and advances, so current then shows what follows.
		String value = enumerator.next().text;
		// @@SESSION.x and @cat.x come as @@SESSION, ., x
		while (enumerator.current().is(".")) {
			// Each step appends the dot and the part after it: @@SESSION, ., x becomes
			// @@SESSION.x.
			value = value + enumerator.next().text + enumerator.next().text;
		}

		// A bare @@ fails this length test and also starts with @, so the branch below strips one
		// @ and works on the remaining @.
		if (value.startsWith("@@") && value.length() > 2) {
			// Two parts give a prefix and a name; any other count keeps only the first part, so
			// a.b.c yields the name a.
			String[] name = StringUtils.split(value.substring(2), ".");
			if (name.length == 2) {
				catalog = name[0].toUpperCase();
				this.name = name[1];
			} else {
				this.name = name[0];
			}
		} else if (value.startsWith("@") && value.length() > 1) {
			value = value.substring(1);
			String[] name = StringUtils.split(value, ".");
			if (name.length == 2) {
				catalog = name[0].toUpperCase();
				this.name = name[1];
			} else if (name.length > 0) {
				this.name = name[0];
			} else {
				// Reached only when the split returns no parts; the whole remainder becomes the
				// name.
				this.name = value;
			}
		}

		try {
			parseLimit(enumerator);
		} catch (Exception t) {
			throw SqlExceptions.wrap(t, new SqlMessage.Builder().message(
					"Syntax error.").code(SqlTokenizer.SYNTAX_ERROR).build());
		}

		if (name == null) {
			throw SqlExceptions.create(new SqlMessage.Builder()
					.message("Syntax error.").code(SqlTokenizer.SYNTAX_ERROR).build());
		}
	}

	/**
	 * Used only by clone; copyFrom then fills every field.
	 */
	private LimitClause() {
		super(null);
	}

	/**
	 * @see Object#clone()
	 */
	@Override
	public Object clone() {
		LimitClause node = new LimitClause();
		node.copyFrom(this);
		return node;
	}

	@Override
	protected void copyFrom(QueryNode node) {
		super.copyFrom(node);
		LimitClause copy = (LimitClause) node;
		catalog = copy.catalog;
		name = copy.name;
		offset = copy.offset;
		limit = copy.limit;
	}

	/**
	 * Nothing to resolve; the node carries only literal text and numbers.
	 */
	@Override
	public void resolve(NodeResolver resolver)
			throws Exception {
	}

	private void parseLimit(SqlTokenizer enumerator) throws Exception {
		if (enumerator.consumeIf("LIMIT")) {
			int i = Integer.parseInt(enumerator.next().text);
			Token token = enumerator.current();
			// Traces: LIMIT 5, 10 gives offset 5 and limit 10; LIMIT 10 OFFSET 5 gives limit 10
			// and offset 5; LIMIT 10 gives offset 0 and limit 10; no LIMIT leaves both at 0.
			if (token.is(",")) {
				enumerator.next();
				Token countToken = enumerator.next();
				offset = i;
				limit = Integer.parseInt(countToken.text);
			} else if (token.is("OFFSET")) {
				enumerator.next();
				offset = Integer.parseInt(enumerator.next().text);
				limit = i;
			} else {
				offset = 0;
				limit = i;
			}
		}
	}

	public String getCatalog() {
		return catalog;
	}

	public String getName() {
		return name;
	}
}
