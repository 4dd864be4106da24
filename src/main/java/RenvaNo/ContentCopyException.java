package RenvaNo;

// Error while copying (and en/decrypting) a content stream.
public class ContentCopyException extends Exception {
}
