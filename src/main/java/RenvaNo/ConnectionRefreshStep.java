/*
 * Walks statements as an expression rewriter. From the second statement on, it folds each
 * statement into a running SessionState and hands the result to the StateSaver delegate. The
 * first-call flag and the state field make each instance stateful, so statements must reach it in
 * order. executeSafely collects exceptions in the shared error list instead of propagating them.
 */
package RenvaNo;

import java.util.List;

public final class ConnectionRefreshStep extends ExpressionRewriter
{
	private final StateSaver delegate;
	private final List<Exception> errors;
	private final MetadataProvider context;
	private SessionState state;

	private boolean firstCall = true;

	public ConnectionRefreshStep(StateSaver delegate, List<Exception> errors, MetadataProvider context, SessionState state)
	{
		this.delegate = delegate;
		this.errors = errors;
		this.context = context;
		this.state = state;
	}

	public void executeSafely(Node statement) throws ServiceException
	{
		try
		{
			process(statement);
		}
		catch (Exception ex)
		{
			errors.add(ex);
		}
	}

	@Override
	protected QueryElement rewriteResult(QueryElement element) throws Exception
	{
		// For a parenthesized result, the inner feature goes through process, so it is merged and
		// applied like a top-level statement. A rebuilt element is returned only when process
		// reports true.
		if (element.getExpression() instanceof ParenExpression)
		{
			Feature insert = ((ParenExpression)element.getExpression()).getInner();
			if (process(insert))
			{
				return new QueryElement(element.getQualifier(), new ParenExpression(insert), element.hasAlias());
			}
			return element;
		}
		return super.rewriteResult(element);
	}

	@Override
	protected boolean process(Node statement) throws Exception
	{
		// The first statement is only passed on; later ones update the state first.
		if (firstCall)
		{
			firstCall = false;
		}
		else
		{
			// The merge happens before apply, so the delegate receives state that already includes
			// this statement.
			state = SessionState.merge(state, statement);
			delegate.apply(statement, context, state);
		}

		super.process(statement);
		return false;
	}
}
