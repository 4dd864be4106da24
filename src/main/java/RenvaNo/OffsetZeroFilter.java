/*
 * Filters query elements while the inherited mode is OFFSET, returning null in place of elements
 * that amount to zero. filterRowSource tests an offset's typed value for a NUMBER zero. filterItem
 * compiles and evaluates an expression column and tests for Integer zero. Outside OFFSET mode, row
 * sources go to the base rewriter and items come back unchanged. A single evaluation context,
 * built lazily from the connection, is shared by every compile and evaluate call.
 */
package RenvaNo;

public class OffsetZeroFilter extends ExpressionRewriter {
    /**
     * Shared factory that makes a new evaluator for each expression column filtered in OFFSET
     * mode.
     */
    private final EvaluatorFactory evaluator = ExpressionCompiler.DEFAULT;
                    /**
                     * Stays null until getContext first needs it, then holds the same context for
                     * the life of this filter.
                     */
                    private EvalContext evalContext;
                    private final SharePointContext connection;

                    /**
                     * The connection is kept only to build the evaluation context. It must also be
                     * a ServerContext, or getContext throws a ClassCastException.
                     */
                    public OffsetZeroFilter(SharePointContext connection) {
                                        this.connection = connection;
                    }

                    /**
                     * Only an offset that has a value is judged here. In OFFSET mode a value-less
                     * offset goes to the base implementation, and so does every offset outside
                     * that mode.
                     */
                    @Override
                    protected Expression filterRowSource(Expression offset) throws Exception {

                                        // Is this request in OFFSET mode
                                        if (isOffsetMode() && offset.hasValue()) {

                                                            // Is a zero offset?
                                                            if (isZeroOffset(offset.getValue())) {
                                                                                // Example: an offset holding NUMBER 0 is replaced by
                                                                                // null, while NUMBER 5 or a value of another kind is
                                                                                // returned as is.
                                                                                return null;
                                                            }

                                                            // Keep the original element
                                                            return offset;
                                        }

                                        // Let the base do the filtering
                                        return super.filterRowSource(offset);
                    }

                    /**
                     * Only expression columns in OFFSET mode are tested; every other element is
                     * returned as given.
                     */
                    @Override
                    protected QueryElement filterItem(QueryElement element) throws Exception {

                                        // Is this request in OFFSET mode
                                        if (isOffsetMode() && element instanceof ExpressionColumn) {

                                                            // Create the evaluator
                                                            ExpressionEvaluator expressionEvaluator = evaluator.create(element);

                                                            // Compile the expression
                                                            CompiledExpression compiled = null;
                                                            // A compile failure is swallowed and leaves compiled
                                                            // null, which keeps the element.
                                                            try {
                                                                                compiled = expressionEvaluator.compile(getContext());
                                                            } catch (Exception ignore) {
                                                            }

                                                            // Fixed expressions are never evaluated here; only
                                                            // non-fixed ones whose type is EXPR, ignoring case,
                                                            // are. Unlike compilation, an evaluation failure is
                                                            // not caught and leaves this method.
                                                            if (null != compiled && !compiled.isFixed()) {

                                                                                // Evaluate only expressions
                                                                                if (StringUtils.equalsIgnoreCase(compiled.getType(), "EXPR")) {

                                                                                                    // Try to evaluate the expression and check for zero
                                                                                                    Object value = expressionEvaluator.evaluate(getContext(), null);
                                                                                                    // Only a boxed Integer zero counts, so a Long 0 or
                                                                                                    // Double 0.0 keeps the element.
                                                                                                    if ((value instanceof Integer) && (0 == ((Integer) value).intValue())) {
                                                                                                                        return null;
                                                                                                    }
                                                                                }
                                                            }
                                        }

                                        // Keep the original element
                                        return element;
                    }

                    // Checks if the processing mode is OFFSET
                    private boolean isOffsetMode() {
                                        // The inherited mode is read on every call, so a change of
                                        // mode affects the next element filtered.
                                        return ProcessingMode.OFFSET == mode;
                    }

                    // Checks if the offset is zero
                    private boolean isZeroOffset(TypedValue offset) throws Exception {
                                        // The kind test comes first, so asLong runs only on NUMBER
                                        // values.
                                        return isNumberLiteral(offset) && (0 == offset.asLong(0));
                    }

                    // Checks if the offset is a number literal
                    private boolean isNumberLiteral(TypedValue offset) {
                                        return (DataType.NUMBER == offset.getKind());
                    }

                    // Gets the expression evaluation context
                    private EvalContext getContext() {
                                        if (null == evalContext) {
                                                            // Built with the connection and two null arguments;
                                                            // later calls return this same instance.
                                                            evalContext = new ClientAttributeHolder((ServerContext) connection, null, null);
                                        }
                                        return evalContext;
                    }
}
