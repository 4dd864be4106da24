package RenvaNo;

import java.util.List;

// Replaces each function call of a statement (select list, conditions, nested queries) by what the first
// FunctionRewriter that matches it makes of it.
final class ExpressionCollector extends ExpressionRewriter {
	private final List<FunctionRewriter> rewriters;
	private final FilterContext context;

	public ExpressionCollector(List<FunctionRewriter> rewriters, FilterContext context) {
		this.rewriters = rewriters;
		this.context = context;
	}

	public void collect(QueryCommand command) throws Exception {
		rewrite(command);
	}

	@Override
	protected Expression rewriteOperand(Expression e) throws Exception {
		Expression r = super.rewriteOperand(e);
		if (r instanceof FunctionCall) {
			for (FunctionRewriter rewriter : rewriters) {
				if (rewriter.matches((FunctionCall) r)) {
					return rewriter.rewrite((FunctionCall) r);
				}
			}
		}
		return r;
	}
}
