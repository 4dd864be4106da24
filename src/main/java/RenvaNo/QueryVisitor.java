/*
 * Callbacks for walking a query, one per element kind: table, query node, field, predicate and
 * ordering item. Each may throw ServiceException.
 */
package RenvaNo;

public interface QueryVisitor {

	public void visitTable(Principal table)
			throws ServiceException;

	public void visitQuery(Node query)
			throws ServiceException;

	public void visitField(NamedSchemaElement field)
			throws ServiceException;

	public void visitExpression(Predicate expression)
			throws ServiceException;

	public void visitOrder(OrderItem order)
			throws ServiceException;
}
