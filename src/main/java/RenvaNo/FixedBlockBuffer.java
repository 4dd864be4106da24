/*
 * Collects input bytes and hands them out in blocks of a set size through the onBlock hook, which
 * subclasses override. All input is kept in one window, and consumed marks where the next block
 * starts.
 */
package RenvaNo;

class FixedBlockBuffer {
        
    private int blockSize;
    private ByteBuffer window = new ByteBuffer();
    private int consumed;

    public FixedBlockBuffer() {
        super();
        reset();
    }
        
    public boolean isComplete() {
        return blockSize == 0;
    }

    public void reset() {
        window.clear();
        blockSize = 0;
        consumed = 0;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    // Returns how many input bytes were taken; each full block is handed to onBlock.
    public int process(byte[] bytes, int offset, int length) {
        
        int start = offset;
        window.put(bytes, offset, length);
           
        while ((blockSize > 0) && (length > 0)) {
            int remainingSize = window.size() - consumed;
            if (blockSize > remainingSize) {
                start += length;
                length = 0;
                break;
            } else {
                // This is the number of input bytes needed to finish this block. With block size
                // 4, 10 new bytes and nothing consumed, it is 10+4+0-10=4; on the next pass it is
                // 6+4+4-10=4, which leaves 2 bytes waiting for more input.
                int toConsume = length + blockSize + consumed - window.size();
                start += toConsume;
                length -= toConsume;
                int size = blockSize;
                onBlock(window.getBytes(), consumed, size);
                consumed += size;
            }
        }
        
        return start - offset;
    }
 
    public void onBlock(byte[] bytes, int offset, int size) {
    }
    
}
