package RenvaNo;

// Replaces a function call by an equivalent one (FUNCTION_SUBSTITUTE; see FunctionSubstitutionSet, ExpressionCollector).
// The names call each other in a ring: an implementation overrides one of matches / canRewrite / matchesFunction and
// one of rewrite(NamedSchemaElement) / rewrite(QueryElement) / mapFunction.
public interface FunctionRewriter {
	default boolean matches(NamedSchemaElement element) {
		return element instanceof QueryElement ? canRewrite((QueryElement) element) : false;
	}

	default boolean canRewrite(QueryElement element) {
		return matchesFunction(element);
	}

	default boolean matchesFunction(NamedSchemaElement element) {
		return matches(element);
	}

	default Expression rewrite(NamedSchemaElement element) throws Exception {
		return element instanceof QueryElement ? rewrite((QueryElement) element) : element;
	}

	default Expression rewrite(QueryElement element) throws Exception {
		return mapFunction(element);
	}

	default Expression mapFunction(NamedSchemaElement element) throws Exception {
		return rewrite(element);
	}
}
