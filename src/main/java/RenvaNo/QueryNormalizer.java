/*
 * Runs a normalization pass over a parsed statement and turns the exceptions it collects into one
 * combined error; static helpers rewrite expression trees against a list of source columns.
 * normalize builds a schema cache only when a connection is given. It hands the cache and an
 * exception list to the pipeline, closes the cache, and keeps any resulting error for getError.
 * The rewrite helpers recurse through function arguments, binary operations and predicates,
 * building new nodes instead of editing the ones they receive. They map non-nullable column
 * references to the first equivalent source column.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

public final class QueryNormalizer {

    // data members

    private ProtocolException error;

    public static boolean strictMode = false;

    // public api

    public Node normalize(NormalizationOptions options, Node statement, SharePointContext connection) {
        // Collects the exceptions the pipeline reports; after the pass, buildError merges them
        // into one error.
        List<Exception> normExceptions = new ArrayList<Exception>();

        // Without a connection no schema cache is created, and the pipeline receives null for both
        // the connection and the cache.
        SchemaCache context = null;
        if (connection != null) {
            context = new SchemaCache(connection);
        }

        NormalizationPipeline normalizer = new NormalizationPipeline(options, connection, context, normExceptions);
        normalizer.normalize(statement);

        // The cache is created per call, so it is closed as soon as the pass ends.
        if (context != null) {
            context.close();
        }

        if (normExceptions.size() > 0) {
            error = buildError(normExceptions);
        }

        // Returns the argument itself, not a copy, whether or not errors were collected.
        return statement;
    }

    /**
     * error is assigned only when a call collected exceptions, so this returns the error of the
     * most recent such call, or null if there has been none.
     */
    public Exception getError() {
        return error;
    }

    // helpers

    private static ProtocolException buildError(List<Exception> normExceptions) {
        // Messages are joined with StringUtils.LINE_SEPARATOR, one per exception in list order;
        // messages a and b give a, separator, b. The result is fatal when any exception, or its
        // direct cause, passes isFatalError; deeper causes are not checked.
        boolean isFatal = false;
        StringBuilder messageBuffer = new StringBuilder();
        for (Exception exception : normExceptions) {

            if (messageBuffer.length() > 0) {
                messageBuffer.append(StringUtils.LINE_SEPARATOR);
            }
            messageBuffer.append(StringUtils.getMessage(exception));

            if (isFatalError(exception)) {
                isFatal = true;

            } else if (isFatalError(exception.getCause())) { // if exception is wrapped, check if its cause is fatal
                isFatal = true;
            }
        }

        // Both branches build the same SQL-category error with number 0 and the joined text; only
        // the exception.code property tells fatal from common.
        if (isFatal) {
            return ErrorFactory.toException(
                    new SqlError.Builder()
                            .number(0)
                            .category(ErrorCode.SQL)
                            .message(messageBuffer.toString())
                            .property("exception.code", "Fatal error on normalization")
                            .build()
            );
        }

        return ErrorFactory.toException(
                new SqlError.Builder()
                        .number(0)
                        .category(ErrorCode.SQL)
                        .message(messageBuffer.toString())
                        .property("exception.code", "Common error on normalization")
                        .build()
        );
    }

    /**
     * In effect a ProtocolException is fatal unless its code is "Normalization No Support
     * Exception", so "Column Ambiguous Exception" or any other code gives true. null and
     * non-ProtocolException throwables give false, which lets buildError pass a missing cause.
     */
    public static boolean isFatalError(Throwable t) {
        if (t instanceof ProtocolException && StringUtils.areEqual("Column Ambiguous Exception", ErrorFactory.getCode((ProtocolException) t))) {
            return true;

        } else if (t instanceof ProtocolException && StringUtils.areEqual("Table Ambiguous Exception", ErrorFactory.getCode((ProtocolException) t))) {
            return true;

        } else if (t instanceof ProtocolException && !StringUtils.areEqual("Normalization No Support Exception", ErrorFactory.getCode((ProtocolException) t))) {
            return true;
        }

        return false;
    }

    /**
     * Works in two passes. The first gathers every function call; the second replaces, at the same
     * index, each non-nullable call whose name appears exactly once among them. For columns
     * COUNT(a), COUNT(b), MAX(c), COUNT counts twice and both stay, while MAX counts once and is
     * rebuilt. Nullable calls and other expressions are not touched.
     */
    public static void dedupeColumnNames(ExpressionList<QueryElement> sourceColumns) throws Exception {
        List<FunctionCall> fxnList = new ArrayList<FunctionCall>();

        for (int i = 0; i < sourceColumns.size(); i++) {
            QueryElement expression = sourceColumns.get(i);

            if (expression instanceof FunctionCall) {
                fxnList.add((FunctionCall) expression);
            }
        }

        for (int i = 0; i < sourceColumns.size(); i++) {
            QueryElement expression = sourceColumns.get(i);
            if (expression instanceof FunctionCall) {
                FunctionCall fxn = (FunctionCall) expression;

                if (!fxn.isNullable()) {
                    // The count includes the call itself, so it is at least 1.
                    int nameCount = 0;
                    for (int x = 0; x < fxnList.size(); x++) {
                        FunctionCall outerFxn = fxnList.get(x);

                        if (StringUtils.areEqual(outerFxn.getName(), fxn.getName())) {
                            nameCount++;
                        }
                    }

                    // only a function whose name occurs once in the list is replaced by a named copy
                    if (1 == nameCount) {
                        // With a "UDF" prefix, the call's title is passed as the new node's second
                        // argument; otherwise its name is passed again. Arguments and formatter
                        // carry over, and an IgnoreFilter keeps its label and is built with true.
                        boolean isNamedFxn = fxn.getPrefix() != null && StringUtils.areEqual("UDF", fxn.getPrefix());
                        String name = isNamedFxn ? fxn.getTitle() : fxn.getName();
                        Object prefix = null;

                        FunctionCall newFxn = null;
                        // IgnoreFilter is tested first because it is assignable to FunctionCall
                        // and would otherwise lose its label.
                        if (fxn instanceof IgnoreFilter) {
                            newFxn = new IgnoreFilter(fxn.getName(), name, fxn.getArguments(), true, fxn.getFormatter(), ((IgnoreFilter) fxn).getLabel());
                        } else {
                            newFxn = new FunctionCall(fxn.getName(), name, fxn.getArguments(), fxn.getFormatter());
                        }
                        sourceColumns.set(i, newFxn);
                    }
                }
            }
        }
    }

    /**
     * Returns either the input node or a rebuilt one, and the function branch below compares
     * references to decide whether anything changed. Kinds other than function calls, binary
     * operations and column nodes come back unchanged.
     */
    public static QueryElement rewriteExpression(QueryElement expression, ExpressionList<QueryElement> sourceColumns) throws Exception {
        QueryElement targetNode = expression;

        if (expression instanceof FunctionCall) {
            FunctionCall fxn = (FunctionCall) expression;

            ExpressionList expressions = new ExpressionList();

            boolean rewritten = false;
            // Each argument is rewritten by its own kind, keeping argument order: value
            // expressions recurse here, predicates go to rewriteCondition, and anything else is
            // kept as is.
            for (Expression fxnArg : fxn.getArguments()) {
                if (fxnArg instanceof QueryElement) {
                    QueryElement arg = (QueryElement) fxnArg;

                    QueryElement newArg = rewriteExpression(arg, sourceColumns);
                    expressions.add(newArg);
                    if (newArg != arg)
                        rewritten = true;

                } else if (fxnArg instanceof Predicate) {
                    Predicate arg = (Predicate) fxnArg;

                    Predicate newArg = rewriteCondition(arg, sourceColumns);
                    expressions.add(newArg);
                    if (newArg != arg)
                        rewritten = true;
                } else {
                    expressions.add(fxnArg);
                }
            }

            // Change is detected by reference, so an argument rebuilt with identical content still
            // counts. A nullable column argument is always copied, so it forces a rebuild of the
            // call.
            if (!rewritten)
                return fxn;

            if (fxn instanceof IgnoreFilter)
                targetNode = new IgnoreFilter(fxn.getName(), fxn.getTitle(), expressions, true, fxn.getFormatter(), ((IgnoreFilter) fxn).getLabel());
            else
                targetNode = new FunctionCall(fxn.getName(), fxn.getTitle(), expressions, fxn.getFormatter());

        } else if (expression instanceof BinaryOperation) {
            BinaryOperation binOp = (BinaryOperation) expression;
            // The operands are read from a BinaryExpression, so the operation's expression must be
            // of that type. The node is always rebuilt even when neither side changed, and only
            // QueryElement operands are rewritten; predicate operands are kept.
            BinaryExpression binExp = (BinaryExpression) binOp.getExpression();

            Expression left = binExp.getLeft();
            Expression right = binExp.getRight();

            if (left instanceof QueryElement)
                left = rewriteExpression((QueryElement) left, sourceColumns);

            if (right instanceof QueryElement)
                right = rewriteExpression((QueryElement) right, sourceColumns);

            BinaryExpression newBinExpr = new BinaryExpression(binExp.getOperator(), left, right);
            BinaryOperation newBinOp = new BinaryOperation(binOp.getTitle(), newBinExpr, binOp.isNullable());
            targetNode = newBinOp;

        } else if (expression instanceof IdExpression) {

        } else if (expression instanceof ColumnNode) {
            ColumnNode column = (ColumnNode) expression;

            // Nullable columns are copied without looking for an equivalent, so they never take a
            // source column's name.
            if (column.isNullable()) {
                // always force a copy of this node
                targetNode = new ColumnNode(column.getParent(), column.getName());

                return targetNode;
            }

            // The first source column the comparator deems equivalent wins; later matches are
            // ignored.
            ExpressionComparator comparator = new ExpressionComparator();
            QueryElement equivalentNode = null;
            for (QueryElement sourceNode : sourceColumns) {
                if (comparator.isEquivalent(column, sourceNode)) {
                    equivalentNode = sourceNode;
                    break;
                }
            }

            // A matched plain column takes the source's name and keeps the reference's own parent
            // when it has one; t.x matched to source column y gives t.y.
            if (equivalentNode instanceof ColumnNode) {
                if (column.getParent() != null)
                    targetNode = new ColumnNode(column.getParent(), equivalentNode.getName());
                else
                    targetNode = new ColumnNode(equivalentNode.getParent(), equivalentNode.getName());

            } else if (equivalentNode instanceof FunctionCall && equivalentNode.isNullable()) {
                // A nullable function source is copied, with false where the other IgnoreFilter
                // rebuilds pass true. Any other match is returned as the very source node, shared
                // with the column list.
                if (equivalentNode instanceof IgnoreFilter)
                    targetNode = new IgnoreFilter(equivalentNode.getName(), equivalentNode.getTitle(),
                            ((IgnoreFilter) equivalentNode).getArguments(), false, ((IgnoreFilter) equivalentNode).getFormatter(), ((IgnoreFilter) equivalentNode).getLabel());
                else
                    targetNode = new FunctionCall(equivalentNode.getName(), equivalentNode.getTitle(),
                            ((FunctionCall) equivalentNode).getArguments(), false, ((FunctionCall) equivalentNode).getFormatter());
            } else if (equivalentNode != null) {
                targetNode = equivalentNode;
            }

        } else if (expression instanceof TableReference) {

        } else if (expression instanceof ColumnReference) {

        }

        return targetNode;
    }

    /**
     * Mirrors rewriteExpression for predicates. BETWEEN, NOT and comparison predicates may be
     * rebuilt, while parenthesized, IN and other predicates come back as the same object.
     */
    private static Predicate rewriteCondition(Predicate expression, ExpressionList<QueryElement> sourceColumns) throws Exception {
        Predicate targetNode = expression;

        if (expression instanceof BetweenExpression) {
            BetweenExpression between = (BetweenExpression) expression;

            Expression left = between.getLeft();
            Expression right = between.getRight();

            // Only predicate bounds are rewritten; bounds that are plain value expressions are
            // kept, but the BETWEEN node is rebuilt anyway.
            if (left instanceof Predicate)
                left = rewriteCondition((Predicate) left, sourceColumns);

            if (right instanceof Predicate)
                right = rewriteCondition((Predicate) right, sourceColumns);

            targetNode = new BetweenExpression(left, between.getOperator(), right);

        } else if (expression instanceof ParenExpression) {
            ParenExpression paren = (ParenExpression) expression;

        } else if (expression instanceof NotExpression) {
            NotExpression notExpr = (NotExpression) expression;

            Expression notValue = notExpr.getOperand();

            // A NOT whose operand is not a predicate is returned unchanged.
            if (notValue instanceof Predicate) {
                Predicate right = rewriteCondition((Predicate) notValue, sourceColumns);
                targetNode = new NotExpression(right);
            }

        } else if (expression instanceof InExpression) {
            InExpression in = (InExpression) expression;


        } else if (expression instanceof ComparisonPredicate) {
            ComparisonPredicate equals = (ComparisonPredicate) expression;

            Expression left = equals.getLeft();
            Expression right = equals.getRight();

            if (left instanceof QueryElement)
                left = rewriteExpression((QueryElement) left, sourceColumns);

            if (right instanceof QueryElement)
                right = rewriteExpression((QueryElement) right, sourceColumns);

            // Rebuilt with the original operator, quantifier and negation, so only the operands
            // differ.
            targetNode = new ComparisonPredicate(left, equals.getOperator(), equals.getQuantifier(), right, equals.isNegated());
        }

        return targetNode;
    }

}
