/*
 * Marker type that adds no members to ContextBase.
 */
package RenvaNo;

public interface TaskContext extends ContextBase
{
}
