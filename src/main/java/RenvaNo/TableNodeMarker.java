/*
 * Marker interface that extends NodeMarker and declares no members of its own.
 */
package RenvaNo;

public interface TableNodeMarker extends NodeMarker {
}
