/*
 * Reads DER/BER-encoded ASN.1 from a byte array with a forward-only cursor. Callers open
 * constructed elements with beginSequence, beginSet or expectTag, read primitive values with the
 * read methods, and close each element with its matching end call in reverse order. Every byte
 * taken goes through consume, which advances the cursor and adds the count to each open element,
 * so hasMoreChildren can compare bytes read against the declared content length. While a
 * beginRawData2/endRawData capture is open, consume also copies the bytes into the raw buffer.
 * Open elements form a stack linked through TreeNode left (outer) and right (inner) references.
 */
package RenvaNo;

class AsnDerParser extends AbstractNodeFactory {
    private byte[] data;
    /**
     * Absolute index of the next unread byte. It starts at the constructor's start value and only
     * moves forward through consume.
     */
    private int offset;
    /**
     * Always the full array length, even when reading began at a later start, so remaining() is
     * measured to the array's end.
     */
    private int length;
    /**
     * Innermost open element, or null when none is open; each node's left points to its enclosing
     * element.
     */
    private TreeNode currentElement;
    /**
     * Buffer sizes recorded at each beginRawData2, one entry per open capture; endRawData pops the
     * last entry to know where its capture began.
     */
    private int[] rawDataLengths;
    /**
     * Collects every consumed byte while at least one capture is open; it is null otherwise.
     */
    private ByteAccumulator rawDataBuffer;

    /**
     * A null array is replaced by the empty array, so the parser reports no data instead of
     * failing here.
     */
    public AsnDerParser(byte[] bytes) {
        this.currentElement = null;
        this.rawDataLengths = null;
        this.rawDataBuffer = null;
        bytes = bytes == null ? EmptyBytes.EMPTY : bytes;
        this.setData(bytes, 0);
    }

    public AsnDerParser(byte[] bytes, int start) {
        this.currentElement = null;
        this.rawDataLengths = null;
        this.rawDataBuffer = null;
        this.setData(bytes, start);
    }

    /**
     * Throws code 447 when fewer than count unread bytes remain; every read of the array is
     * checked here first.
     */
    private void ensureAvailable(int count) {
        if (this.remaining() < count) {
            throw new CryptoException(447, "CAsnParser: no more ASN.1 data to read.");
        }
    }

    private int remaining() {
        return this.length - this.offset;
    }

    /**
     * Peeks the next byte as an unsigned value from 0 to 255 without moving the cursor.
     */
    private int readTagByte() {
        return this.peek(1)[0] & 255;
    }

    private byte[] peek(int count) {
        return this.readBytes(0, count);
    }

    /**
     * Copies count bytes starting position bytes past the cursor without consuming them; the
     * availability check covers position plus count.
     */
    private byte[] readBytes(int position, int count) {
        this.ensureAvailable(position + count);
        return ByteCodec.subArray(this.data, this.offset + position, count);
    }

    /**
     * Works like readBytes but clips to what is left. With 5 bytes remaining, position 2 and count
     * 128 return 3 bytes, and a position at or past the end returns the empty array.
     */
    private byte[] readBytesAt(int position, int count) {
        if (position >= this.remaining()) {
            return EmptyBytes.EMPTY;
        } else {
            if (position + count > this.remaining()) {
                count = this.remaining() - position;
            }

            return this.readBytes(position, count);
        }
    }

    /**
     * Measures the element that starts position bytes past the cursor without consuming it. It
     * returns header, content and trailer sizes through the one-element arrays; their sum is the
     * full encoded size.
     */
    private void readElementHeader(int position, int[] headerSize, int[] contentSize, int[] trailerSize) {
        byte[] header = this.readBytes(position, 2);
        int lengthByte = header[1] & 255;
        // Short form: for example, 04 05 gives a header of 2, content of 5 and trailer of 0.
        if (lengthByte < 128) {
            headerSize[0] = 2;
            trailerSize[0] = 0;
            contentSize[0] = lengthByte;
        } else {
            // The low seven bits give the number of length octets that follow, or 0 for indefinite
            // length.
            int lengthOctets = lengthByte & 127;
            if (lengthOctets == 0) {
                // indefinite length: the content ends with a 0x00 0x00 marker
                headerSize[0] = 2;
                trailerSize[0] = 2;
                // Constructed (bit 0x20 set): the content size is the sum of each child's full
                // size, measured recursively, until a child position starts with 00 00.
                if ((header[0] & 32) == 32) {
                    int childPosition = position + 2;
                    byte[] marker = this.readBytes(childPosition, 2);
                    int[] childHeader = new int[]{0};
                    int[] childContent = new int[]{0};
                    int[] childTrailer = new int[]{0};
                    for (; marker[0] != 0 || marker[1] != 0; marker = this.readBytes(childPosition, 2)) {
                        // Reset before each child because the recursive call adds to contentSize
                        // in the indefinite cases instead of assigning it.
                        childHeader[0] = 0;
                        childContent[0] = 0;
                        childTrailer[0] = 0;
                        this.readElementHeader(childPosition, childHeader, childContent, childTrailer);
                        int childSize = childHeader[0] + childContent[0] + childTrailer[0];
                        contentSize[0] += childSize;
                        childPosition += childSize;
                    }
                    return;
                }

                // Primitive: scans 128-byte chunks for the first 00 00 pair; the content size is
                // the number of bytes before it.
                int scanPosition = position + 2;
                byte[] chunk = this.readBytesAt(scanPosition, 128);
                boolean found = false;
                while (!found) {
                    for (int index = 0; index < chunk.length - 1; ++index) {
                        if (chunk[index] == 0 && chunk[index + 1] == 0) {
                            contentSize[0] += index;
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Fewer than two bytes left means no pair can follow, so the scan gives
                        // up.
                        if (chunk.length < 2) {
                            throw new CryptoException(446, "CAsnParser: Can not find the 0x00, 0x00.");
                        }

                        contentSize[0] += chunk.length - 1;
                        // Advances by one less than the chunk so a pair split across chunks is
                        // still seen. Zeros at content offsets 127 and 128 are missed by the first
                        // chunk; the next chunk, starting at 127, finds them at index 0, giving
                        // 127 + 0 = 127.
                        scanPosition += chunk.length - 1;
                        chunk = this.readBytesAt(scanPosition, 128);
                    }
                }
            } else {
                // At most four length octets are accepted, so the length fits an int.
                if (lengthOctets > 4) {
                    throw new CryptoException(446, "CAsnParser: Element is too long.");
                }

                // The length octets follow the tag and initial length byte, so they are decoded
                // from index 2 of the header copy; for example, 82 01 00 gives a header of 4
                // bytes.
                int contentLength = ByteCodec.toInt(this.readBytes(position, 2 + lengthOctets), 2, lengthOctets);
                headerSize[0] = 2 + lengthOctets;
                trailerSize[0] = 0;
                contentSize[0] = contentLength;
            }

        }
    }

    /**
     * Full encoded size of the element at the cursor: header plus content plus trailer.
     */
    private int headerLength() {
        int[] headerSize = new int[]{0};
        int[] contentSize = new int[]{0};
        int[] trailerSize = new int[]{0};
        this.readElementHeader(0, headerSize, contentSize, trailerSize);
        return headerSize[0] + contentSize[0] + trailerSize[0];
    }

    private void skip(int count) {
        this.consume(count);
    }

    /**
     * Consumes one byte and returns it unsigned; callers use it for both tag bytes and initial
     * length bytes.
     */
    private int readLengthByte() {
        return this.consume(1)[0] & 255;
    }

    /**
     * The single path that advances the cursor. A reader that bypassed it would leave open
     * elements' byte counts and any raw capture out of step with the data.
     */
    private byte[] consume(int count) {
        this.ensureAvailable(count);
        byte[] bytes = ByteCodec.subArray(this.data, this.offset, count);
        this.offset += count;
        this.advanceElements(count);
        if (this.rawDataBuffer != null) {
            this.rawDataBuffer.append(bytes);
        }

        return bytes;
    }

    /**
     * Consumes primitive indefinite-length content up to the first 00 00 pair, then the pair
     * itself, and returns only the content; throws 446 when no pair exists.
     */
    private byte[] readIndefinite() {
        for (int position = this.offset; position < this.length - 1; ++position) {
            if (this.data[position] == 0 && this.data[position + 1] == 0) {
                byte[] content = this.consume(position - this.offset);
                this.skip(2);
                return content;
            }
        }

        throw new CryptoException(446, "CAsnParser: Can not find the 0x00, 0x00.");
    }

    /**
     * Adds count to every open element, from the innermost outwards, so a parent's count includes
     * its children's headers and content.
     */
    private void advanceElements(int count) {
        for (TreeNode element = this.currentElement; element != null; element = element.left) {
            element.length += count;
        }

    }

    /**
     * Pushes a new innermost element, linked to the previous one in both directions.
     */
    private TreeNode pushElement() {
        TreeNode element = new TreeNode();
        if (this.currentElement == null) {
            this.currentElement = element;
        } else {
            this.currentElement.right = element;
            element.left = this.currentElement;
            this.currentElement = element;
        }

        return element;
    }

    /**
     * Pops the innermost element and clears the parent's right link; throws 446 on an empty stack.
     */
    private TreeNode popElement() {
        if (this.currentElement == null) {
            throw new CryptoException(446, "CAsnParser: no more element to pop.");
        } else {
            TreeNode element = this.currentElement;
            this.currentElement = this.currentElement.left;
            if (this.currentElement != null) {
                this.currentElement.right = null;
            }

            return element;
        }
    }

    /**
     * Replaces the data and cursor but leaves the open-element stack and any raw capture as they
     * are.
     */
    public void setData(byte[] bytes, int start) {
        this.data = bytes;
        this.offset = start;
        this.length = bytes.length;
    }

    /**
     * Returns false on any exception, so it can be called on truncated input to decide whether
     * more data is needed.
     */
    public boolean isValid() {
        try {
            // With fewer than two bytes left, the data is valid only inside an open element whose
            // isDetached() is false and that has no more children, that is, when the data ended
            // exactly at that element's end.
            if (this.remaining() < 2) {
                if (this.currentElement == null || this.currentElement.isDetached() || this.hasMoreChildren()) {
                    return false;
                }

                return true;
            }

            // Constructed tag: only checks that all long-form length octets are present among the
            // first six bytes. For example, 30 84 with four bytes left is invalid, because 4
            // octets exceed the 2 available.
            if ((this.readTagByte() & 32) == 32) {
                byte[] header = this.readBytesAt(0, 6);
                int lengthByte = header[1] & 255;
                if ((lengthByte & 128) > 0 && (lengthByte & 127) > header.length - 2) {
                    return false;
                }

                return true;
            }

            // Primitive: if the whole element is not yet present, the same end-of-element rule as
            // above decides.
            int elementLength = this.headerLength();
            if (this.remaining() < elementLength) {
                if (this.currentElement == null || this.currentElement.isDetached() || this.hasMoreChildren()) {
                    return false;
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Opens a nested raw capture. The first call creates the buffer with start 0; later calls
     * record the current buffer size as the new capture's start. Captures must be ended in reverse
     * order.
     */
    public void beginRawData2() {
        if (this.rawDataBuffer == null) {
            this.rawDataBuffer = new ByteAccumulator();
            this.rawDataLengths = new int[]{0};
        } else {
            int[] lengths = new int[this.rawDataLengths.length + 1];

            for (int i = 0; i < this.rawDataLengths.length; ++i) {
                lengths[i] = this.rawDataLengths[i];
            }

            lengths[this.rawDataLengths.length] = this.rawDataBuffer.size();
            this.rawDataLengths = lengths;
        }

    }

    /**
     * Returns the bytes consumed since the matching beginRawData2 and pops its start. When the
     * last capture ends, the buffer is dropped and later consumes are no longer recorded.
     */
    public byte[] endRawData() {
        if (this.rawDataBuffer == null) {
            throw new CryptoException(446, "CAsnParser: beginRawData() is missing.");
        } else {
            int start = this.rawDataLengths[this.rawDataLengths.length - 1];
            byte[] rawData = this.rawDataBuffer.extractFrom(start);
            int[] lengths = new int[this.rawDataLengths.length - 1];

            for (int i = 0; i < this.rawDataLengths.length - 1; ++i) {
                lengths[i] = this.rawDataLengths[i];
            }

            this.rawDataLengths = lengths;
            if (this.rawDataLengths.length == 0) {
                this.rawDataLengths = null;
                this.rawDataBuffer = null;
            }

            return rawData;
        }
    }

    /**
     * Returns 0 when the open element has no more children, so loops over children can stop on tag
     * 0; otherwise peeks the next tag without consuming it.
     */
    public int getTag() {
        return this.currentElement != null && !this.hasMoreChildren() ? 0 : this.readTagByte();
    }

    /**
     * Consumes the next byte and returns it unsigned; it does not decode a long-form length.
     */
    public int getLength() {
        return this.readLengthByte();
    }

    /**
     * Decodes a length once the tag has been consumed. The short form returns the byte itself, the
     * long form accumulates up to eight octets big-endian, and 0x80 returns -1 for indefinite
     * length. For example, 82 01 00 yields 256.
     */
    public long readLengthValue() {
        int lengthByte = this.readLengthByte();
        long value;
        if ((lengthByte & 128) > 0) {
            int lengthOctets = lengthByte & 127;
            if (lengthOctets == 0) {
                return -1L;
            }

            if (lengthOctets > 8) {
                throw new CryptoException(446, "CAsnParser: Invalid encoding for the element length.");
            }

            byte[] lengthBytes = this.consume(lengthOctets);
            value = 0L;

            for (int i = 0; i < lengthOctets; ++i) {
                value <<= 8;
                value |= (long) (lengthBytes[i] & 255);
            }
        } else {
            value = (long) lengthByte;
        }

        // Eight octets with the top bit set overflow the long into a negative value, which is
        // rejected here.
        if (value < 0L) {
            throw new CryptoException(446, "CAsnParser: Invalid encoding for the element length.");
        } else {
            return value;
        }
    }

    public boolean atEndMarker() {
        return this.remaining() >= 2 && this.data[this.offset] == 0 && this.data[this.offset + 1] == 0;
    }

    /**
     * Checks the tag by peeking, then consumes tag and length and pushes an element whose depth
     * holds the tag and whose offset holds the content length (-1 for indefinite). The new
     * element's count starts at zero, so its own header is counted only by its ancestors.
     */
    public void expectTag(int tag) {
        int actualTag = this.readTagByte();
        if (actualTag != tag) {
            throw new CryptoException(446, "CAsnParser: expect '" + tag + "' but get '" + this.readTagByte() + "'");
        } else {
            this.readLengthByte();
            long contentLength = this.readLengthValue();
            // For 30 06 02 01 05 02 01 07, the element gets offset 6; each readInt then adds 3 to
            // its length, so hasMoreChildren turns false after the second read.
            TreeNode element = this.pushElement();
            element.depth = actualTag;
            element.offset = contentLength;
        }
    }

    /**
     * Pops the element and, when isDetached() reports true, consumes its 00 00 end marker. Nothing
     * else is skipped, so a definite element must already have been read to its end.
     */
    public void endElement() {
        TreeNode element = this.popElement();
        if (element.isDetached()) {
            this.consume(2);
        }

    }

    /**
     * 0x30 is the universal SEQUENCE tag with the constructed bit set.
     */
    public void beginSequence() {
        this.expectTag(48);
    }

    public void endSequence() {
        // The tag check is skipped when no element is open, leaving popElement to throw.
        if (this.currentElement != null && this.currentElement.depth != 48) {
            throw new CryptoException(446, "CAsnParser: expect Sequence tag to end");
        } else {
            this.endElement();
        }
    }

    /**
     * 0x31 is the universal SET tag with the constructed bit set.
     */
    public void beginSet() {
        this.expectTag(49);
    }

    public void endSet() {
        if (this.currentElement != null && this.currentElement.depth != 49) {
            throw new CryptoException(446, "CAsnParser: expect Set tag to end");
        } else {
            this.endElement();
        }
    }

    /**
     * Finds the end in one of two ways. When isDetached() is true, more children exist unless the
     * next two bytes are 00 00; otherwise they exist while fewer bytes have been read than the
     * content length stored by expectTag.
     */
    public boolean hasMoreChildren() {
        if (this.currentElement == null) {
            throw new CryptoException(446, "CAsnParser: hasMoreChild() must been invoked after beginElement().");
        } else if (this.currentElement.isDetached()) {
            byte[] marker = this.peek(2);
            return marker[0] == 0 && marker[1] == 0 ? false : true;
        } else {
            return this.currentElement.length < this.currentElement.offset;
        }
    }

    /**
     * Consumes the whole element at the cursor, tag and length included, and returns it undecoded.
     */
    public byte[] readRaw() {
        int elementLength = this.headerLength();
        return this.consume(elementLength);
    }

    /**
     * Consumes tag, length and content and returns the content; the first byte, though named tag,
     * is read only for its constructed bit.
     */
    public byte[] readContent() {
        int tag = this.readLengthByte();
        long contentLength = this.readLengthValue();
        if (contentLength == -1L) {
            if ((tag & 32) != 0) {
                throw new CryptoException(446, "CAsnParser: Indefinite element contains children.");
            } else {
                return this.readIndefinite();
            }
        } else if (contentLength > 2147483647L) {
            throw new CryptoException(446, "CAsnParser: Element is too long (>0x7FFFFFFF).");
        } else {
            return this.consume((int) contentLength);
        }
    }

    public int readInt() {
        return this.readInt32();
    }

    /**
     * The first content byte counts the unused bits in the last byte and must be at most 7. It is
     * dropped, so 03 02 00 A5 returns A5 and callers never see the unused-bit count.
     */
    public byte[] readBitString() {
        byte[] content = this.readContent();
        if (content.length != 0 && content[0] <= 7) {
            if (content.length == 1) {
                return EmptyBytes.EMPTY;
            } else {
                byte[] bits = new byte[content.length - 1];
                System.arraycopy(content, 1, bits, 0, bits.length);
                return bits;
            }
        } else {
            throw new CryptoException(446, "CAsnParser: invalid bitString.");
        }
    }

    public int readInt32() {
        byte[] content = this.readContent();
        if (content.length > 4) {
            throw new CryptoException(446, "CAsnParser: Int32 value is too long (> 4 bytes).");
        } else {
            // sign-extend negative values to four bytes
            if (content.length < 4 && (content[0] & 255) >= 128) {
                // For example, content 80 becomes FF FF FF 80 before conversion; content whose
                // leading byte is below 0x80 is passed on as is.
                byte[] extended = new byte[4];

                int target;
                for (target = 0; target < 4 - content.length; ++target) {
                    extended[target] = -1;
                }

                target = 4 - content.length;

                for (int source = 0; target < extended.length; ++source) {
                    extended[target] = content[source];
                    ++target;
                }

                content = extended;
            }

            return ByteCodec.toInt32(content);
        }
    }

    /**
     * Accepts only the exact three-byte encodings 01 01 00 or 01 01 FF. They are checked by
     * peeking before anything is consumed, so a mismatch leaves the cursor in place.
     */
    public boolean readBoolean() {
        byte[] bytes = this.peek(3);
        if (bytes[0] != 1) {
            throw new CryptoException(446, "CAsnParser: Expect bool.");
        } else if (bytes[1] != 1) {
            throw new CryptoException(446, "CAsnParser: Invalid length for bool.");
        } else if (bytes[2] != 0 && (bytes[2] & 255) != 255) {
            throw new CryptoException(446, "CAsnParser: Invalid value for bool.");
        } else {
            this.skip(3);
            return (bytes[2] & 255) == 255;
        }
    }

    /**
     * Accepts only 05 00; as with readBoolean, nothing is consumed on failure.
     */
    public void readNull() {
        byte[] bytes = this.peek(2);
        if (bytes[0] != 5) {
            throw new CryptoException(446, "CAsnParser: Expect NULL.");
        } else if (bytes[1] != 0) {
            throw new CryptoException(446, "CAsnParser: Invalid length for NULL.");
        } else {
            this.skip(2);
        }
    }

    /**
     * Decodes base-128 subidentifiers into arcs from index 1, reserving index 0 for the split of
     * the first one. For content 2A 86 48, 0x2A gives 42 and 0x86 0x48 give 6*128+72 = 840; 42
     * then splits into 1 and 2, yielding 1.2.840.
     */
    public String readOid() {
        byte[] content = this.readContent();
        if (content.length == 0) {
            throw new CryptoException(446, "CAsnParser: Invalid length for OID.");
        } else {
            StringBuilder builder = new StringBuilder();
            int[] arcs = new int[255];
            int count = 1;
            int position = 0;
            int contentLength = content.length;

            while (position < contentLength) {
                int value = 0;

                while (position < contentLength) {
                    int current = content[position] & 255;
                    value = (value << 7) + (current & 127);
                    ++position;
                    if ((current & 128) == 0) {
                        break;
                    }

                    // Stops before a further 7-bit shift could overflow 32 bits: any of the top
                    // seven bits set means the value is already 2^25 or more.
                    if ((value & -33554432) != 0) {
                        throw new CryptoException(446, "CAsnParser: failed to parse ParseOID");
                    }
                }

                arcs[count] = value;
                ++count;
                // Index 0 is reserved, so a 254th subidentifier throws even when it is the last
                // one.
                if (count == arcs.length) {
                    throw new CryptoException(446, "CAsnParser: failed to parse ParseOID (too many OID parts)");
                }
            }

            // the first subidentifier holds the first two arcs
            arcs[0] = Math.min(arcs[1] / 40, 2); // 2 for any value from 80 (X.690 8.19.4)
            arcs[1] -= arcs[0] * 40;

            for (int i = 0; i < count; ++i) {
                if (i > 0) {
                    builder.append(".");
                }

                builder.append(arcs[i] + "");
            }

            return builder.toString();
        }
    }

    /**
     * Returns the content without checking the tag; the same holds for readAny and the string and
     * time readers below.
     */
    public byte[] readOctetString() {
        return this.readContent();
    }

    public String readIA5String() {
        return this.readAsciiString();
    }

    public String readPrintableString() {
        return this.readAsciiString();
    }

    public String readAsciiString() {
        return ByteCodec.toAscii(this.readContent());
    }

    public byte[] readAny() {
        return this.readContent();
    }

    public String readUtf8String() {
        return ByteCodec.toUtf8(this.readContent());
    }

    /**
     * Each pair of bytes is one big-endian UTF-16 code unit; for example, 00 41 00 42 yields AB.
     */
    public String readBmpString() {
        byte[] content = this.readContent();
        if (content.length % 2 != 0) {
            throw new CryptoException(446, "CAsnParser: Invalid length for BMPString.");
        } else {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < content.length; i += 2) {
                builder.append((char) ((content[i] & 255) << 8 | content[i + 1] & 255));
            }

            return builder.toString();
        }
    }

    /**
     * 23 is UTCTime and 24 is GeneralizedTime; the 0 that getTag returns at an element's end also
     * lands in the error branch.
     */
    public String readTime() {
        int tag = this.getTag();
        if (tag == 23) {
            return this.readUtcTime();
        } else if (tag == 24) {
            return this.readGeneralizedTime();
        } else {
            throw new CryptoException(446, "CAsnParser: Invalid tag for Time.");
        }
    }

    /**
     * Uses the same tag dispatch as readTime, passing true to AsnTime.parse for UTCTime and false
     * for GeneralizedTime.
     */
    public AsnTime readDate() {
        int tag = this.getTag();
        if (tag == 23) {
            return AsnTime.parse(this.readUtcTime(), true);
        } else if (tag == 24) {
            return AsnTime.parse(this.readGeneralizedTime(), false);
        } else {
            throw new CryptoException(446, "CAsnParser: Invalid tag for Time.");
        }
    }

    /**
     * Returns the encoded time text as ASCII with no format check.
     */
    public String readUtcTime() {
        return ByteCodec.toAscii(this.readContent());
    }

    public String readGeneralizedTime() {
        return ByteCodec.toAscii(this.readContent());
    }

    // the names other callers use for the calls above
    public int peekTag() { return this.getTag(); }
    public int readTag() { return this.getTag(); }
    public void enterElement(int tag) { this.expectTag(tag); }
    public void beginTagged(int tag) { this.expectTag(tag); }
    public void enterTag(int tag) { this.expectTag(tag); }
    public void exitElement() { this.leaveElement(); }
    public void endTagged() { this.leaveElement(); }
    public void exitTag() { this.leaveElement(); }
    public boolean hasMoreContent() { return this.hasMoreChildren(); }
    public boolean hasRemaining() { return this.hasMoreChildren(); }
    public boolean hasNext() { return this.hasMoreChildren(); }
    public byte[] readOctets() { return this.readContent(); }
    public byte[] readBytes() { return this.readContent(); }

    // skips what is left of a definite-length element, then ends it
    private void leaveElement() {
        if (this.currentElement != null && !this.currentElement.isDetached()) {
            // offset minus length is the unread part of the content; for example, content of 6
            // with 3 already read skips 3. For a detached element, endElement consumes the end
            // marker instead.
            this.skip((int) (this.currentElement.offset - this.currentElement.length));
        }
        this.endElement();
    }

    // a character string of any string type
    public String readString() {
        // 12 is UTF8String and 30 is BMPString; any other tag is read as single-byte ASCII.
        int tag = this.getTag();
        return tag == 12 ? this.readUtf8String() : tag == 30 ? this.readBmpString() : this.readAsciiString();
    }
}
