package RenvaNo;

/**
 * Builds a Huffman code from a symbol frequency table and encodes a symbol stream.
 *
 * <h2>How Huffman Coding Works</h2>
 * <p>Huffman coding assigns shorter bit strings to more frequently used symbols.
 * The algorithm builds a binary tree bottom-up: the two least-frequent nodes are
 * repeatedly merged until one root node remains.</p>
 *
 * <h2>Encoding Pipeline in This Class</h2>
 * <ol>
 *   <li>{@link #encode()} — builds the tree and computes per-symbol code lengths.</li>
 *   <li>{@link #computeLengths} — limits code lengths to {@link #maxBits}.</li>
 *   <li>{@link #assignCodes} — converts code lengths to canonical bit strings.</li>
 *   <li>{@link #writeSymbol(int)} — emits the bits for one symbol to the
 *       {@link BitSink}.</li>
 * </ol>
 *
 * <h2>Canonical Codes</h2>
 * <p>After the tree is built, codes are re-assigned in canonical form: shorter
 * codes first, then longer ones, so that codes follow from code lengths alone.</p>
 */
class HuffmanEncoder {
    /** Maximum code length in bits. */
    public byte maxBits = 15;
    /** Frequency (count) of each symbol; index = symbol value. */
    public short[] symbolCounts;
    /** Bit-reversed canonical Huffman code of each symbol. */
    public short[] codeValues;
    /** Length in bits of each symbol's canonical code; 0 = symbol unused. */
    public byte[] codeLengths;
    private BitSink output = null;
    /**
     * Bit-reversal lookup table for 4-bit values. Used by {@link #reverseBits(int)}.
     */
    private static byte[] bitReverseTable = null;

    static {
        bitReverseTable = new byte[16];
        bitReverseTable[0] = 0;
        bitReverseTable[1] = 8;
        bitReverseTable[2] = 4;
        bitReverseTable[3] = 12;
        for (int i = 0; i < 4; i++) {
            bitReverseTable[4 + i]  = (byte) ((bitReverseTable[i] + 2) & 15);
            bitReverseTable[8 + i]  = (byte) ((bitReverseTable[i] + 1) & 15);
            bitReverseTable[12 + i] = (byte) ((bitReverseTable[i] + 3) & 15);
        }
    }

    /**
     * Reverses the bit order of a 16-bit value:
     * input[0..15] -> output[15..0].
     *
     * @param value the value whose bits are to be reversed
     * @return the bit-reversed value
     * @throws RuntimeException if the value has more than 16 bits
     */
    public static short reverseBits(int value) throws RuntimeException {
        // Reverse order of bits: input[0-15] to output[15-0].
        int result = (bitReverseTable[value & 0xf] << 12)
            | (bitReverseTable[(value >> 4) & 0xf] << 8)
            | (bitReverseTable[(value >> 8) & 0xf] << 4)
            | (bitReverseTable[value >> 12] & 0xf);
        return (short) result;
    }

    /**
     * Initializes tables for a <code>count</code> size encoding.
     * <code>length</code> is the maximum bit length of any symbol.
     *
     * @param count the number of symbols (size of encoding tables)
     * @param length the maximum code length in bits
     */
    public HuffmanEncoder(int count, int length) {
        // length is narrowed to byte. maxBits + 100 sizes computeLengths' temporary array, so code
        // lengths up to maxBits + 99 can be counted.
        this.maxBits      = (byte) length;
        this.symbolCounts = new short[count];
        this.codeValues   = new short[count];
        this.codeLengths  = new byte[count];
        for (int idx = 0; idx < count; idx++) {
            this.symbolCounts[idx] = 0;
            this.codeValues[idx] = 0;
            this.codeLengths[idx] = 0;
        }
    }

    /**
     * The main entry point for encoding.
     * Encode <code>symbolCounts</code> values into <code>codeValues</code> bitstrings with
     * maximum length of <code>maxBits</code>. A heap error 132 falls back to a single
     * one-bit code.
     *
     * @throws CryptoException if encoding fails
     */
    public void encode() throws CryptoException {
        try {
            TreeNode root = this.buildTree(this.symbolCounts);
            // Code lengths come from tree depth, starting at depth 0 for the root.
            root.assignLengths(this.codeLengths, 0);
            short[] codeLengthCounts = this.computeLengths(this.codeLengths);
            this.assignCodes(this.codeLengths, codeLengthCounts);

        } catch (CryptoException ex) {
            // On code 132 the first symbol with a non-zero count gets length 1. No canonical codes
            // are assigned on this path.
            if (ex.getCode() == 132)
                this.setSingleSymbol();
            else
                throw ex;
        }
    }

    /**
     * Set the output stream for writing codes.
     *
     * @param output the output stream for writing codes
     */
    public void setOutput(BitSink output) {
        this.output = output;
    }

    /**
     * Write symbol as huffman code. Must have set output stream first.
     *
     * @param symbol the symbol to write
     */
    public void writeSymbol(int symbol) {
        // setOutput must be called first, or output is null. symbol must be below the count given
        // to the constructor.
        this.output.writeBits(this.codeValues[symbol], this.codeLengths[symbol]);
    }

    /**
     * Returns the number of symbols up to and including the last one with a code.
     *
     * @return index of the last symbol with a non-zero code length, plus one
     */
    public int usedLength() {
        int curr = this.codeLengths.length - 1;
        // Stops at index 0, so a table with no used symbols still returns 1. An empty table
        // throws.
        while ((this.codeLengths[curr] == 0) && (curr > 0))
            curr--;

        return curr + 1;
    }

    /**
     * This subroutine constructs a HuffmanTree for a given frequency table,
     * <code>frequencies</code>.
     *
     * @param frequencies the frequency table for which tree should be built.
     * @return the constructed tree
     * @throws CryptoException if the tree cannot be built
     */
    private TreeNode buildTree(short[] frequencies) throws CryptoException {
        NodeQueue priorityQueue = new NodeQueue(frequencies, frequencies.length);
        // Each pass merges the two nodes polled first until one node remains. The last poll
        // returns that node as the root.
        while (priorityQueue.size > 1) {
            TreeNode leftNode  = priorityQueue.poll();
            TreeNode rightNode  = priorityQueue.poll();
            priorityQueue.add(new TreeNode(leftNode, rightNode));
        }
        return priorityQueue.poll();
    }

    /**
     * Shortens codes longer than <code>maxBits</code> by moving counts between
     * lengths until the overflow is used up, then reassigns code lengths to symbols.
     *
     * @param codeLengths the computed code lengths to adjust
     * @param codeLengthCounts the histogram of code length frequencies (modified in place)
     * @param overflow the total overflow count above maxBits
     * @throws CryptoException 199 if the heap is unexpectedly trivial.
     */
    private void limitLengths(byte[] codeLengths, short[] codeLengthCounts, int overflow)
            throws CryptoException {
        // Adjust codeLengthCounts and lengths to reduce code lengths.
        for (int bit = this.maxBits; bit <= this.maxBits; ) {
            // Walks down from maxBits - 1 to the nearest length that still has codes.
            if (codeLengthCounts[--bit] == 0)
                continue;

            // Each step moves one code from length bit to bit + 1 and subtracts 2^(maxBits - bit)
            // from the overflow. It repeats until the overflow is used up or bit reaches maxBits.
            do {
                codeLengthCounts[bit]--;
                codeLengthCounts[bit + 1]++;
                overflow -= (1 << (this.maxBits - bit));
                bit++;
            } while ((overflow > 0) && (bit < this.maxBits));
            if (overflow <= 0)
                break;
        }

        // A negative overflow means too much was moved. Half of it is shifted back from length
        // maxBits to maxBits - 1.
        if (overflow < 0) {
            codeLengthCounts[this.maxBits]       += (short) (overflow / 2);
            codeLengthCounts[this.maxBits - 1] -= (short) (overflow / 2);
        }

        // Get new code length from adjusted codeLengthCounts.
        try {
            // Symbols are polled in queue order, and the longest lengths are handed out first. The
            // counts at each length must add up to the number of symbols the queue yields.
            NodeQueue priorityQueue = new NodeQueue(this.symbolCounts, this.symbolCounts.length);
            for (int codeLength = this.maxBits; codeLength >= 1; codeLength--) {
                for (int count = 0; count < codeLengthCounts[codeLength]; count++)
                    codeLengths[priorityQueue.poll().symbol] = (byte) codeLength;
            }
        } catch (CryptoException ex) {
            if (ex.getCode() == 132)
                throw new CryptoException(199, "Unexpected trivial heap.");
            else
                throw ex;
        }
    }

    /**
     * Sums the overflow of code lengths above <code>maxBits</code>, carrying half of
     * each length's count down to the next shorter length.
     *
     * @param nodeCounts the counts of code lengths above maxBits
     * @return overflow the overflow count
     * @throws CryptoException 199 if a carried count is odd
     */
    private int computeOverflow(byte[] nodeCounts) throws CryptoException {
        int result = 0;
        int underflow = 0;
        // Scans from the longest countable length down to maxBits + 1. Half of each level's count
        // is carried to the next shorter level. For example, counts of 2 at maxBits + 2 and 1 at
        // maxBits + 1 give 2 + (1 + 1) = 4.
        for (int idx = this.maxBits + 100 - 1; idx >= this.maxBits + 1; idx--) {
            // An odd carry cannot be halved exactly and is rejected.
            if (underflow % 2 != 0)
                throw new CryptoException(199, "Uneven overflow.");
            int half = underflow / 2;
            result  +=  nodeCounts[idx] + half;
            underflow = half + nodeCounts[idx];
        }
        return result;
    }

    /**
     * Actually compute lengths.
     *
     * @param codeLengths the codeLengths (modified in place when truncation is needed)
     * @return codeLengthCounts an array indexed from 0 to <code>maxBits</code>.
     *         This array is a histogram of code lengths to produce.
     * @throws CryptoException if the lengths cannot be limited
     */
    private short[] computeLengths(byte[] codeLengths) throws CryptoException {
        int overflow;

        // Temporary array for storing distribution of codeLengths.
        byte[] nodeCounts = new byte[this.maxBits + 100];
        for (int idx = 0; idx < nodeCounts.length; idx++)
            nodeCounts[idx] = 0;

        // Distribute codeLengths to nodeCounts
        overflow = 0;
        short[] codeLengthCounts = new short[this.maxBits + 1];
        for (int idx = 0; idx <= this.maxBits; idx++)
            codeLengthCounts[idx] = 0;

        for (int symbol = 0; symbol < codeLengths.length; symbol++) {
            // Over-long codes are recorded in nodeCounts and clamped to maxBits. The histogram
            // then counts them at maxBits, where limitLengths corrects them.
            if (codeLengths[symbol] > this.maxBits) {
                nodeCounts[codeLengths[symbol]]++;
                codeLengths[symbol] = this.maxBits;
                // Only a flag here; the real overflow amount is computed from nodeCounts below.
                overflow  = 1;
            }
            // Unused symbols (length 0) are counted in slot 0, which assignCodes clears.
            codeLengthCounts[codeLengths[symbol]]++;
        }

        // Adjust codeLengthCounts and lengths to reduce code lengths.
        if (overflow != 0) {
            overflow = this.computeOverflow(nodeCounts);
            this.limitLengths(codeLengths, codeLengthCounts, overflow);
        }

        return codeLengthCounts;
    }

    /**
     * Do canonical huffman encoding.
     *
     * @param codeLengths the codeLengths
     * @param codeLengthCounts an array of codeLengths histogram, used to derive start
     *         codes for each codeLengths.
     *         <code>codeLengthCounts[0]</code> is unused and ignored.
     * @throws CryptoException 199 if the code lengths do not fill the code space.
     */
    private void assignCodes(byte[] codeLengths, short[] codeLengthCounts)
            throws CryptoException {
        int startCode = 0;

        // Canonical Huffman encoding: First set start code for each codeLengths,
        // then assign codes to symbols.
        codeLengthCounts[0] = 0; // unused symbols take no code space
        int[] nextCode = new int[this.maxBits + 1];
        for (int codeLength = 1; codeLength <= this.maxBits; codeLength++) {
            nextCode[codeLength] = startCode;
            // Codes are left-aligned in 16 bits, so a length-L code takes 2^(16-L) of the 65536
            // slots. For example, lengths 1, 2, 2 take 32768 + 16384 + 16384 = 65536.
            startCode += (codeLengthCounts[codeLength] << (16 - codeLength));
        }
        // The lengths must fill the code space exactly; any gap or excess is rejected.
        if (startCode != (1 << 16))
            throw new CryptoException(199, "Codes do not add up");

        for (int symbol = 0; symbol < codeLengths.length; symbol++) {
            if (codeLengths[symbol] != 0) {
                // Reversing the left-aligned value puts the code's first bit at bit 0, so the low
                // codeLength bits hold the code. Symbols of equal length get consecutive codes in
                // symbol order.
                this.codeValues[symbol] = reverseBits(nextCode[codeLengths[symbol]]);
                nextCode[codeLengths[symbol]] += (1 << (16 - codeLengths[symbol]));
            }
        }
    }

    /**
     * Gives the first symbol with a non-zero count (or symbol 0 if there is none)
     * a code length of 1.
     */
    private void setSingleSymbol() {
        int nonZero;
        for (nonZero = 0; nonZero < this.symbolCounts.length; nonZero++) {
            if (this.symbolCounts[nonZero] != 0)
                break;
        }
        // With no non-zero count, symbol 0 gets the length instead.
        if (nonZero != this.symbolCounts.length)
            this.codeLengths[nonZero] = 1;
        else
            this.codeLengths[0] = 1;
    }
}
