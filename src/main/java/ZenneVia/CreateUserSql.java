package ZenneVia;

final class CreateUserSql extends MaskedSql {

	public String getSql() {
		if (!(connection instanceof CreateUserStatement)) {
			return "";
		}

		StringBuilder s = new StringBuilder();
		CreateUserStatement stmt = (CreateUserStatement) connection;
		s.append("CREATE USER ");
		if (stmt.isIfNotExists()) {
			s.append("IF NOT EXISTS ");
		}
		s.append(stmt.getUserName());
		s.append(" IDENTIFIED BY '*****'");

		return s.toString();
	}
}
