package RenvaNo;

// optional trailing element of AsnOptionalFields, kept as its encoding.
class AsnTrailer extends Element {
}
