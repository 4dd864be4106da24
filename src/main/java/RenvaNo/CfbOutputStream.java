/*
 * Collects bytes into a one-block buffer and passes each full block through the engine that the
 * CipherSpec builds from the key and IV; drain finishes the pending bytes with doFinal. writeByte
 * and feed process a full buffer only when more input arrives, so a block-sized tail is left for
 * drain. reset clears the buffer and keeps the engine while it reports ready, and drain calls
 * reset so the stream can be reused.
 */
package RenvaNo;

public class CfbOutputStream extends BufferedTransform {
    private byte[] iv;
    private byte[] key;
    private CipherSpec cipher;
    private BlockTransform engine;
    private byte buffer[];
    private int bufferPos;

    private CfbOutputStream() {
        super();
    }

    public CfbOutputStream(CipherSpec cipherspec, byte keyBytes[]) throws AlgorithmException {
        // Uses an all-zero IV one block long and half the block size in bits as the count; with
        // 128-bit blocks that is a 16-byte IV and a count of 64.
        this(cipherspec, keyBytes, new byte[cipherspec.getBlockBits() / 8], cipherspec.getBlockBits() / 2, 3);
    }

    public CfbOutputStream(CipherSpec cipherspec, byte keyBytes[], byte ivBytes[], int count, int feedbackBits) throws AlgorithmException {
        outputCount = count;
        cipher = cipherspec;
        cipher.setMode(1);
        cipher.setFeedbackBits(feedbackBits);
        key = keyBytes;
        iv = ivBytes;
        // Must be allocated before reset, which clears it by its length.
        buffer = new byte[cipherspec.getBlockBits() / 8];
        reset();
    }

    @Override
    public void reset()
            throws AlgorithmException {
        bufferPos = 0;
        for (int l = 0; l < buffer.length; l++)
            buffer[l] = 0;

        // An engine that still reports ready is kept across resets, so only a missing or spent
        // engine is rebuilt from the stored key and IV.
        if (engine == null || !engine.isReady())
            engine = cipher.createEngine(key, iv);
    }

    public void writeByte(byte b)
            throws AlgorithmException {
        // A full buffer is processed only when another byte arrives, so the last block stays
        // pending for drain.
        if (bufferPos == buffer.length) {
            try {
                engine.processBlock(buffer, 0, buffer.length, buffer, 0);
            } catch (Exception exception) {
                throw new AlgorithmException(exception.toString());
            }
            bufferPos = 0;
        }
        buffer[bufferPos++] = b;
    }

    @Override
    protected void feed(byte data[], int offset, int length)
            throws AlgorithmException {
        int blockSize = buffer.length;
        int remaining = blockSize - bufferPos;
        // With 16-byte blocks, bufferPos 10 and length 40: 6 bytes fill the buffer, the loop
        // processes two whole blocks from data, and the last 2 bytes are buffered.
        if (length > remaining) {
            System.arraycopy(data, offset, buffer, bufferPos, remaining);
            try {
                engine.processBlock(buffer, 0, blockSize, buffer, 0);
            } catch (Exception exception) {
                throw new AlgorithmException(exception.toString());
            }
            bufferPos = 0;
            length -= remaining;
            offset += remaining;
            // Strict comparison keeps an exact final block in the buffer rather than processing it
            // here.
            while (length > blockSize) {
                try {
                    engine.processBlock(data, offset, blockSize, buffer, 0);
                    length -= blockSize;
                    offset += blockSize;
                } catch (Exception exception1) {
                    throw new AlgorithmException(exception1.toString());
                }
            }
        }
        System.arraycopy(data, offset, buffer, bufferPos, length);
        bufferPos += length;
    }

    @Override
    protected byte[] drain()
            throws AlgorithmException {
        byte result[];
        try {
            result = engine.doFinal(buffer, 0, bufferPos);
        } catch (Exception exception) {
            throw new AlgorithmException(exception.toString());
        }
        // When a whole block was pending, the result is cut to one block's length.
        if (bufferPos == cipher.getBlockBits() / 8) {
            byte trimmed[] = new byte[cipher.getBlockBits() / 8];
            System.arraycopy(result, 0, trimmed, 0, trimmed.length);
            result = trimmed;
        }
        reset();
        return result;
    }
}
