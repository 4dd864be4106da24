package RenvaNo;

// Body part of a composite AsnElement (raw value).
class BodyElement extends AsnElement {
}
