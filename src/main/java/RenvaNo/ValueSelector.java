package RenvaNo;

// Chooses how a statement's values are sent: binary (prepared statements) or text rows.
interface ValueSelector extends EncodingOptions {
    boolean isBinary();
}
