package RenvaNo;

// Static helpers of the query tasks: constant criteria, the tables a statement reads, the dummy table of FROM-less queries.
public final class QueryUtils {
	// criteria that need no row: no columns, parameters or subqueries
	public static boolean canEvaluate(AbstractQueryTask criteria, boolean caseSensitive) {
		return criteria != null && criteria.handleFlag(caseSensitive);
	}

	// the value of criteria that need no row (see canEvaluate): TRUE, FALSE or NULL
	public static TypedValue evaluate(AbstractQueryTask criteria, boolean caseSensitive) {
		return criteria.createJob(caseSensitive);
	}

	// the tables a statement reads or writes: its target, the FROM tables with their joins, derived tables and set operations
	public static CloneableList<Principal> getTables(Node node) {
		CloneableList<Principal> tables = new CloneableList<Principal>();
		if (node instanceof Block) {
			tables.addAll(getTables(((Block) node).getLeft()));
			tables.addAll(getTables(((Block) node).getRight()));
		} else {
			add(tables, node == null ? null : node.getTable());
		}
		return tables;
	}

	private static void add(CloneableList<Principal> tables, Principal p) {
		for (; p != null; p = p.getJoin() == null ? null : p.getJoin().getSource()) {
			if (p.getNested() != null)
				add(tables, p.getNested());
			else if (p.getQuery() != null)
				tables.addAll(getTables(p.getQuery()));
			else if (p.getName() != null && !isDummyTable(p.getName()))
				tables.add(p);
		}
	}

	// DUAL: the one-row table of a query that reads no table
	public static boolean isDummyTable(String name) {
		return "DUAL".equalsIgnoreCase(name);
	}
}
