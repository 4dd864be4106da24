package RenvaNo;

import java.util.Arrays;
import java.util.HashSet;

// Static checks on SQL function names.
public final class FunctionNames {
	private static final HashSet<String> AGGREGATES = new HashSet<String>(Arrays.asList(
			"AVG", "COUNT", "COUNT_BIG", "MAX", "MIN", "SUM", "STDEV", "STDEVP", "STDDEV", "STDDEV_POP", "STDDEV_SAMP",
			"VAR", "VARP", "VARIANCE", "VAR_POP", "VAR_SAMP", "GROUP_CONCAT", "STRING_AGG", "CHECKSUM_AGG", "GROUPING"));

	private static final HashSet<String> NON_DETERMINISTIC = new HashSet<String>(Arrays.asList(
			"NOW", "GETDATE", "GETUTCDATE", "SYSDATE", "SYSDATETIME", "SYSUTCDATETIME", "CURRENT_DATE", "CURRENT_TIME",
			"CURRENT_TIMESTAMP", "CURDATE", "CURTIME", "UTC_DATE", "UTC_TIME", "UTC_TIMESTAMP", "LOCALTIME", "LOCALTIMESTAMP",
			"RAND", "RANDOM", "NEWID", "UUID", "CONNECTION_ID", "LAST_INSERT_ID", "ROW_COUNT", "FOUND_ROWS", "USER",
			"CURRENT_USER", "SESSION_USER", "SYSTEM_USER"));

	public static boolean isAggregateFunction(String name) {
		return name != null && AGGREGATES.contains(name.trim().toUpperCase());
	}

	// True when the function returns the same value for the same arguments.
	public static boolean isDeterministicFunction(String name) {
		return name != null && !NON_DETERMINISTIC.contains(name.trim().toUpperCase());
	}

	// the table sources of a query's FROM that the filter keeps, in the form it gives: each table of the join chains
	// (nested joins entered unless the filter takes them whole), derived tables as one source
	public static ExpressionList<Principal> findSources(Node node, NodeFilter filter) {
		ExpressionList<Principal> list = new ExpressionList<Principal>();
		Node query = node instanceof Block ? ((Block) node).getLeft() : node;
		if (query instanceof InsertStatement) {
			addSources(((InsertStatement) query).getSource(), TableNodeType.SimpleTable, filter, list);
		}
		return list;
	}

	public static ExpressionList<Principal> collect(FromTable query, NodeFilter filter) {
		return findSources(query, filter);
	}

	private static void addSources(Principal p, TableNodeType first, NodeFilter filter, ExpressionList<Principal> list) {
		for (TableNodeType type = first; p != null; type = TableNodeType.JoinPart) {
			TableNodeType kind = p.getNested() != null ? TableNodeType.NestedJoin : p.getQuery() != null ? TableNodeType.NestedQuery
					: p.getSyncSpec() != null ? TableNodeType.Pivot : p.getTableFunction() != null ? TableNodeType.TVF : type;
			if (kind == TableNodeType.NestedJoin && !filter.isNestedJoinTarget(p, kind)) {
				addSources(p.getNested(), TableNodeType.SimpleTable, filter, list);
			} else if (filter.isRewritable(p, kind)) {
				list.add(filter.rewriteNode(p, kind));
			}
			p = p.getJoin() == null ? null : p.getJoin().getSource();
		}
	}

	// a source given by a VALUES list with items
	public static boolean hasExpressions(Principal p) {
		return p.isExpressionList() && !p.getExpressionList().isEmpty();
	}

	// a plain table name: neither a derived table nor a nested join
	public static boolean contains(Principal p) {
		return p != null && p.isTable();
	}

	// a query over one plain table (no pivot, no table function)
	public static boolean isStandard(Principal p) {
		return contains(p) && p.getSyncSpec() == null && p.getTableFunction() == null;
	}

	public static boolean isFunctionCall(NamedSchemaElement e) {
		return e instanceof FunctionCall;
	}

	// the bare table (catalog.schema.name) of a source, without alias or joins
	public static Principal of(Principal p) {
		return Principal.of(p.getCatalog(), p.getSchema(), p.getName()).build();
	}

	// adds the columns referenced in the condition (its subqueries included) to columns
	public static void collectColumns(Expression condition, java.util.List<QueryElement> columns) {
		if (condition instanceof AbstractQueryTask) {
			columns.addAll(QueryReferenceCollector.collectReferences((AbstractQueryTask) condition));
		}
	}
}
