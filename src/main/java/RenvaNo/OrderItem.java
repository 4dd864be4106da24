package RenvaNo;

// An ORDER BY item as a QueryVisitor sees it.
public interface OrderItem {
	Expression getExpression();

	SortDirection getDirection();
}
