package RenvaNo;

// Coded error of column/parameter metadata lookups.
public class MetadataException extends Exception {
    private final int code;

    public MetadataException(int code, String message) {
        super(message);
        this.code = code;
    }
}
