/*
 * Walks a query expression tree and returns a rewritten copy, rebuilding a node only where one of
 * its children came back as a different object. rewrite stores the input, runs rewriteTree and
 * reports a change by comparing the identity of the result with the input. rewriteTree sends
 * select elements to rewriteSelect and predicates to rewriteCriteria, and these dispatch by node
 * type to protected hooks that subclasses override. The default hooks for literals, column
 * references and table references return their input, and the scope field tells those hooks what
 * kind of expression is being walked.
 */
package RenvaNo;

abstract class QueryRewriter {

    public enum RewriteScope { 
        NONE, 
        COLUMNS, 
        FORMULA,
        CRITERIA
    }

    protected Expression sourceTree;
    /**
     * The first rewriteTree call sets this from NONE, and rewrite does not reset it, so an
     * instance reused for another tree keeps the scope of its first tree.
     */
    protected RewriteScope scope = RewriteScope.NONE;
    private Expression rewritten;

    protected QueryRewriter() {
        super();
    }

    protected boolean applyRewrite(Expression tree) throws Exception {
        sourceTree = tree;
        rewritten = rewriteTree(sourceTree);
        if (rewritten != sourceTree) {
            return true;
        } else {
            return false;
        }
    }

    protected Expression getRewritten() {
        return rewritten;
    }

    // rewrites the expression; true when getResult() is another expression
    public boolean rewrite(Expression tree) throws Exception {
        return applyRewrite(tree);
    }

    public Expression getResult() {
        return rewritten;
    }

    protected Expression rewriteTree(Expression expr) throws Exception {
        // Expressions that are neither select elements nor predicates come back unchanged.
        Expression result = expr;
        if (expr instanceof QueryElement) {
            if (scope == RewriteScope.NONE) {
                scope = RewriteScope.COLUMNS;
            }
            result = rewriteSelect((QueryElement)expr);
        } else if (expr instanceof Predicate) {
            if (scope == RewriteScope.NONE) {
                scope = RewriteScope.CRITERIA;
            }
            result = rewriteCriteria((Predicate)expr);
        }
        return result;
    }

    protected QueryElement rewriteSelect(QueryElement sel) throws Exception {
        QueryElement result = sel;
        if (sel instanceof ColumnNode) {
            result = rewriteLiteral((ColumnNode)sel);
        } else if (sel instanceof FunctionCall) {
            result = rewriteFunction((FunctionCall)sel);
        } else if (sel instanceof BinaryOperation) {
            result = rewriteJoin((BinaryOperation)sel);
        } else if (sel instanceof TableReference) {
            result = rewriteGroup((TableReference)sel);
        } else if (sel instanceof ColumnReference) {
            result = rewriteNode((ColumnReference)sel);
        } else if (sel instanceof BinaryOperation) {
            result = rewriteBinary((BinaryOperation)sel);
        }
        return result;
    }

    protected QueryElement rewriteLiteral(ColumnNode literal) throws Exception {
        return literal;
    }

    /**
     * Arguments are walked with scope FORMULA, and the caller's scope is restored afterwards. A
     * new node is built even when no argument changed, so any function call reached through
     * rewriteSelect makes rewrite report a change.
     */
    protected QueryElement rewriteFunction(FunctionCall func) throws Exception {
        ExpressionList args = new ExpressionList<>();
        RewriteScope prevScope = scope;
        scope = RewriteScope.FORMULA;
        for (Expression e : func.getArguments()) {
            args.add(rewriteTree(e));
        }
        scope = prevScope;
        // This check keeps the subtype and label of a rebuilt IgnoreFilter, so it does not become
        // a plain FunctionCall.
        if (func instanceof IgnoreFilter) {
            String label = ((IgnoreFilter)func).getLabel();
            return new IgnoreFilter(func.getName(), func.getTitle(), args, func.isNullable(), func.getFormatter(), label);    
        } else {
            return new FunctionCall(func.getName(), func.getTitle(), args, func.isNullable(), func.getFormatter());
        }        
    }

    /**
     * Rebuilds with the same name, title and operator only when a side came back as a different
     * object.
     */
    private QueryElement rewriteBinary(BinaryOperation expr) throws Exception {
        Expression left = expr.getLeft();
        Expression right = expr.getRight();
        Expression leftResult = rewriteTree(left);
        Expression rightResult = rewriteTree(right);
        if((leftResult == left) && (rightResult == right)) {
            return expr;            
        }
        return new BinaryOperation(expr.getName(), expr.getTitle(), leftResult, rightResult, expr.getOperator());
    }

    protected QueryElement rewriteJoin(BinaryOperation grp) throws Exception {
        // The join's expression must be a BinaryExpression; anything else fails the cast here.
        BinaryExpression cond = (BinaryExpression)grp.getExpression();
        BinaryExpression res = cond;
        
        Expression left = cond.getLeft();
        Expression right = cond.getRight();
        Expression leftResult = rewriteTree(left);
        Expression rightResult = rewriteTree(right);
        
        if ((leftResult != left) || (rightResult != right)) {
            res = new BinaryExpression(cond.getOperator(), leftResult, rightResult);
        }
        // The join is rebuilt, keeping its title and nullability, only when either side of the
        // condition changed.
        if (res != cond) {
            return new BinaryOperation(grp.getTitle(), res, grp.isNullable());
        } else {
            return grp;
        }
    }

    protected QueryElement rewriteNode(ColumnReference node) throws Exception {
        return node;
    }

    protected QueryElement rewriteGroup(TableReference grp) throws Exception {
        return grp;
    }

    protected Predicate rewriteCriteria(Predicate pred) throws Exception {
        // Only between, comparison and NOT predicates are walked. Any other predicate, and any
        // whose operands came back unchanged, is returned as it is.
        if (pred instanceof BetweenExpression) {
            BetweenExpression bet = (BetweenExpression) pred;
            Expression leftOrig = bet.getLeft();
            Expression left = rewriteTree(leftOrig);
            Expression rightOrig = bet.getRight();
            Expression right = rewriteTree(rightOrig);
            if ((left != leftOrig) || (right != rightOrig)) {
                return new BetweenExpression(left, bet.getOperator(), right);  
            }
        } else if (pred instanceof ComparisonPredicate) {
            ComparisonPredicate comp = (ComparisonPredicate) pred;
            Expression leftOrig = comp.getLeft();
            Expression left = rewriteTree(leftOrig);
            Expression rightOrig = comp.getRight();
            Expression right = rewriteTree(rightOrig);
            if ((left != leftOrig) || (right != rightOrig)) {
                return new ComparisonPredicate(
                    left, comp.getOperator(), comp.getQuantifier(), right, comp.isNegated());   
            }
        } else if (pred instanceof NotExpression) {
            NotExpression not = (NotExpression) pred;
            Expression opOrig = not.getOperand();
            Expression op = rewriteTree(opOrig);
            if (op != opOrig) {
                return new NotExpression(op);
            }
        }
        return pred;
    }
}
