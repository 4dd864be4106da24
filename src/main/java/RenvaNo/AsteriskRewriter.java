package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Rewrites SELECT * / t.* of a task's command into the columns of its tables (ExpandAsteriskStep with the task's
// metadata); returns the command itself when nothing was expanded.
public final class AsteriskRewriter {
	public static QueryCommand rewrite(QueryCommand command, BaseQueryTask task) throws Exception {
		QueryCommand copy = (QueryCommand) command.clone();
		List<Exception> errors = new ArrayList<Exception>();
		new ExpandAsteriskStep(task.getContext().getMetadata(), errors).handle(copy.getStatement(), null);
		String before = SqlFormatter.create().format(command.getStatement());
		String after = SqlFormatter.create().format(copy.getStatement());
		return !errors.isEmpty() || before.equals(after) ? command : new QueryCommand(copy.getStatement());
	}
}
