package RenvaNo;

// The request a statement context serves (StatementRequest).
interface EncodingSelector {
}
