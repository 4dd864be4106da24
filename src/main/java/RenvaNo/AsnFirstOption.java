package RenvaNo;

// [0] part of AsnTaggedBlock, kept as its encoding.
class AsnFirstOption extends Element {
}
