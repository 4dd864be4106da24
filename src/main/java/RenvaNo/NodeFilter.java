package RenvaNo;

// Chooses the table sources FunctionNames.collect / findSources return, and in which form (see TableNodeTransformer).
public interface NodeFilter {
	// whether the source is returned
	boolean isRewritable(Principal principal, TableNodeType type);

	// the form of the source that is returned
	Principal rewriteNode(Principal principal, TableNodeType type);

	// a nested join returned as one source instead of its tables
	boolean isNestedJoinTarget(Principal principal, TableNodeType type);
}
