/*
 * A normalization rule of type ReplaceCaseWithNotIn that runs CaseReplacer on eligible
 * table-source statements and records any failure in the shared exception list.
 */
package RenvaNo;

import java.util.List;

final class ReplaceCaseWithNotInRule extends ResultVisitor
{
	public ReplaceCaseWithNotInRule(MetadataProvider metadata, List<Exception> outCollection)
	{
		super(NormalizationType.ReplaceCaseWithNotIn, metadata, outCollection);
	}

	@Override
	public void handle(Node statement, SessionState state)
	{
		QueryCommand command = new QueryCommand(statement);
		try
		{
			(new CaseReplacer()).replace(command);
		}
		catch (Exception e)
		{
			this.exceptions.add(e);
		}
	}

	@Override
	protected boolean accepts(Node statement)
	{
		return isEligibleTableSource(statement);
	}
}
