package RenvaNo;

// Trailer part of a composite AsnElement (raw value).
class TrailerElement extends AsnElement {
}
