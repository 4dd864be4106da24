package RenvaNo;

/**
 * ColumnTransform represents the transformation of a column value to a new value
 */
class ColumnTransform {
    /**
     * {CM}PRIVATE_START{CM} the column index for this transform {CM}PRIVATE_END{CM}
     */

    private int columnIndex;

    /**
     * {CM}PRIVATE_START{CM} Compiled expression text {CM}PRIVATE_END{CM}
     */
    private CompiledExpression expression;

    /**
     * {CM}PRIVATE_START{CM} Evaluator to use for evaluating functions {CM}PRIVATE_END{CM}
     */
    private QueryExecutionContext evaluator;

    /**
     * {CM}PRIVATE_START{CM} Parameter argument buffer, last value of parameter must be the column value. {CM}PRIVATE_END{CM}
     */
    private Object[] argumentBuffer = new Object[1];

    /**
     * Creates a ColumnTransform.
     *
     *
     * @param columnIndex The column index.
     * @param input The input expression.
     * @param connection Connection to use for the expression evaluator.
     */
    public ColumnTransform(int columnIndex, String input, SharePointContext connection) throws Exception {
        // A blank input leaves no expression, so hasTransform reports false and getExpressionText
        // returns an empty string.
        if (ExpressionUtils.isBlank(input)) {
            this.expression = null;
        } else {
            this.expression = compileExpression(connection, input);
        }

        this.columnIndex = columnIndex;
        if (this.expression != null) {
            // The evaluator is built only when there is an expression. The connection must be a
            // ServerContext, or this cast throws ClassCastException.
            this.evaluator = new ExpressionEvaluators.SessionEvaluator(((ServerContext) connection).getSessionContext());

            // Create buffer, last argument will be replaced with column value
            this.argumentBuffer = new Object[1];
        }
    }

    /**
     * {CM}PRIVATE_START{CM} Compiles the expression in the specified connection context. {CM}PRIVATE_END{CM}
     */
    private CompiledExpression compileExpression(SharePointContext connection, String input) throws Exception {
        // Parse the string into an expression and compile it

        CloneableList<Expression> args = new CloneableList<Expression>();
        // The call is built with exactly one argument, which matches the one-slot argumentBuffer
        // that transformValue fills with the column value.
        args.add(new LiteralExpression(DataType.STRING, "any"));
        Expression expr = new ExpressionColumn(input, args);

        CompiledExpression cX = ExpressionCompiler.DEFAULT.compile(expr);
        Context userCtx = ((ServerContext) connection).getSessionContext();

        // Binding to the session context gives the compiled expression the same session that the
        // evaluator in the constructor uses.
        return cX.bind(userCtx);
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

     /**
      * Returns the transformed value as an expression: a string literal, an unevaluated built-in
      * call, or src itself.
      */
     public Expression transformValue(Expression src) throws Exception {
        Object result;

        // The source value is formatted as text first, so every transform works on a string
        // whatever the column type.
        String value = src.getValue().format("");

        /** {CM}PRIVATE_START{CM} Built-in UPPER and LOWER are handled directly. {CM}PRIVATE_END{CM}
         */
        if (this.expression.isBuiltIn()) {
            // toUpperCase and toLowerCase without a locale use the JVM default locale.
            if (ExpressionUtils.isFunctionNamed(this.expression.getText(), "UPPER")) {
                result = (value == null) ? null : value.toUpperCase();
            } else if (ExpressionUtils.isFunctionNamed(this.expression.getText(), "LOWER")) {
                result = (value == null) ? null : value.toLowerCase();
            } else {
                /** {CM}PRIVATE_START{CM} Other built-ins: wrap the source in a call to the function. {CM}PRIVATE_END{CM}*/

                CloneableList<Expression> arguments = new CloneableList<Expression>();
                arguments.add(src);

                // Other built-ins are not evaluated here. The caller gets a call expression that
                // wraps src.
                return new ExpressionColumn(expression.getText(), arguments);
            }
        } else {
            /** {CM}PRIVATE_START{CM} Replace last parameter with value and evaluate function. {CM}PRIVATE_END{CM}*/
            this.argumentBuffer[0] = value;
            // The single buffer slot is overwritten on every call, so one instance must not
            // transform values from several threads at once.
            result = this.expression.evaluate(this.evaluator, this.argumentBuffer);
        }

        // A null or non-string result leaves the value as it was: src itself is returned.
        if (result instanceof String == false) {
            return src;
        }

        return new LiteralExpression(new TypedValue(DataType.STRING, (String) result));
    }

    /**
     * Whether or not the transform contains an expression.
     * @return whether it has a transform.
     */
    public boolean hasTransform() {
        return this.expression == null ? false : true;
    }

    /**
     * Gets the expression text.
     * @return the expression text
     */
    public String getExpressionText() {
        return this.expression != null ? this.expression.getText() : "";
    }
}
