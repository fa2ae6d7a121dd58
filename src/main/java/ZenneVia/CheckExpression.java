package ZenneVia;

/**
 * The check expression object.
 */
public class CheckExpression extends ConstraintBase {

	/**
	 * Instantiates a new check expression.
	 * @param l_exp the checked expression
	 */
	public CheckExpression( SqlExpression l_exp ) {
		// Passes null as the second base argument; the checked expression is held in this class.
		super(ConstraintType.CHECK, null);
		expression = l_exp;
	}
	
	/**
	 * Gets the checked expression.
	 *
	 * @return the expression
	 */
	public SqlExpression getExpression() {
		return expression;
	}
	
	/* The expression */
	private SqlExpression expression;
}
