package RenvaNo;

// Receives the bytes a ByteBufferStream flushes.
interface ByteConsumer {
    void consume(byte[] bytes, int offset, int length) throws Exception;
}
