/*
 * Renders a CREATE USER statement as SQL with the password masked; any other statement yields an
 * empty string.
 */
package ZenneVia;

final class CreateUserSql extends ConnectionAware {

	public String getSql() {
		if (!(statement instanceof CreateUserStatement)) {
			return "";
		}

		StringBuilder s = new StringBuilder();
		CreateUserStatement stmt = (CreateUserStatement) statement;
		s.append("CREATE USER ");
		if (stmt.isIfNotExists()) {
			s.append("IF NOT EXISTS ");
		}
		s.append(stmt.getUserName());
		// The password is never rendered; user u1 gives CREATE USER u1 IDENTIFIED BY '*****'.
		s.append(" IDENTIFIED BY '*****'");

		return s.toString();
	}
}
