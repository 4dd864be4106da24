/*
 * Declares no members; a type implementing it carries only the tag.
 */
package RenvaNo;

public interface MarkerType {
}
