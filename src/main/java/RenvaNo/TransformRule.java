package RenvaNo;

// A rewrite of a table source that TransformFilter applies (a renaming, say): returns the table changed, or the same
// table; enabled is the filter's own flag.
public interface TransformRule {
	Principal apply(Principal table, boolean enabled) throws Exception;
}
