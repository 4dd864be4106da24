package RenvaNo;

// Marker of syntax tree nodes (TableNodeMarker marks table nodes).
public interface NodeMarker {
}
