package RenvaNo;

// The protocol capabilities the client negotiated.
interface EncodingRevision {
}
