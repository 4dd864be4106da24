package RenvaNo;

// [1] part of AsnTaggedBlock, kept as its encoding.
class AsnSecondOption extends Element {
}
