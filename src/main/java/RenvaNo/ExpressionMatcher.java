package RenvaNo;

// Matches a select item that is a system variable written as a literal ('@@name'): UnnamedColumnRenamer names its column after the variable.
final class ExpressionMatcher {
	public boolean matches(NamedSchemaElement element) {
		Expression e = element.getExpression();
		return e instanceof LiteralExpression && !((LiteralExpression) e).isNull() && ((LiteralExpression) e).getText().startsWith("@@");
	}
}
