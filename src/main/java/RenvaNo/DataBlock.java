package RenvaNo;

// A chunk of bytes (the DataBuffer of the Box connector).
public class DataBlock extends DataBuffer {
}
