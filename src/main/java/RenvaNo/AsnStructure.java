package RenvaNo;

// non-[0] alternative of TaggedValue2, kept as its encoding.
class AsnStructure extends Element {
}
