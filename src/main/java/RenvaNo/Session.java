package RenvaNo;

// The kind of a normalization pass as ResultVisitor names it; NormalizationType is the one implementation.
public interface Session {
}
