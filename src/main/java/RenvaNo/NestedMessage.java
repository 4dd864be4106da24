package RenvaNo;

// optional nested element of MessageFieldHolder, kept as its encoding.
class NestedMessage extends Element {
}
