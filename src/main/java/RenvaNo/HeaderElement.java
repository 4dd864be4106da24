package RenvaNo;

// Header part of a composite AsnElement (raw value).
class HeaderElement extends AsnElement {
}
