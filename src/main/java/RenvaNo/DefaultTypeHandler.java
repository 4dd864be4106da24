package RenvaNo;

// The SQL grammar and dialect hooks as they are, for dialects that change none of them.
public class DefaultTypeHandler extends ExpressionParser {
}
