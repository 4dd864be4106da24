package RenvaNo;

// Value that can be encoded and decoded.
public interface ValueCodec {
}
