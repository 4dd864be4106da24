/*
 * Abstract predicate that also serves as a runnable query task; subclasses supply flag handling,
 * job creation and execution against a visitor.
 */
package RenvaNo;

public abstract class AbstractQueryTask extends Predicate
{
	// the condition itself (QueryCommand.getCriteria().getQueryTask())
	public AbstractQueryTask getQueryTask()
	{
		return this;
	}

	public abstract boolean handleFlag(boolean flag);
	public abstract TypedValue createJob(boolean flag);
	public abstract void execute(QueryVisitor context) throws Exception;

	/**
	 * Empty override: attaching this task to a parent expression records no link.
	 */
	@Override
	protected void attachTo(Expression parent)
	{
	}
}
