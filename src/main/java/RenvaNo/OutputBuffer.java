package RenvaNo;

// Output accumulator of a cipher stream.
public class OutputBuffer extends ByteAccumulator {
}
