package RenvaNo;

// Options a statement context is created with (ValueSelector).
interface EncodingOptions {
}
