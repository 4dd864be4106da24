/*
 * Declares a subtype of QueryHandler that adds no members of its own.
 */
package RenvaNo;

public interface ExtendedQueryHandler extends QueryHandler {
}
