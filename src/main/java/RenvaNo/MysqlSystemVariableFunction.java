/*
 * Takes a variable name, a scope and an id, in that argument order. The id looks up a connection
 * in ServiceLocator, and the function returns that variable's value from it. Scope "GLOBAL", in
 * any letter case, reads the global variables; any other scope reads the session variables.
 */
package RenvaNo;

class MysqlSystemVariableFunction extends AbstractFunction {

	public MysqlSystemVariableFunction(FunctionLibrary functionScope) {
		super(functionScope, "MYSQL_SYSTEM_VARIABLE", 12, 3, 3);
	}

	@Override
	public Object evaluate(QueryExecutionContext execCtx, Object[] arguments) throws Exception {
		final String iID = (String) arguments[2];
		final String scope = (String) arguments[1];
		final String variableName = (String) arguments[0];
		Object object = null;
		CounterEncodingBase queryConnection = (CounterEncodingBase) ServiceLocator.lookup(iID);
		SessionVariables sessionVariables = null;
		if (StringUtils.equalsIgnoreCase("GLOBAL", scope)) {
			sessionVariables = queryConnection.getVariables().globalVariables;
		} else {
			sessionVariables = queryConnection.getVariables().sessionVariables;
		}

		object = sessionVariables.get(variableName);
		return object;
	}

}
