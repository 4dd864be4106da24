/*
 * Builds and parses packets of the MySQL client/server protocol for the server side of a
 * connection. Each create method fills a PacketBuffer with a payload and then calls wrapPacket,
 * which prefixes a 4-byte header holding the payload length and a sequence number. Responses made
 * of several packets, such as field lists and prepared-statement metadata, concatenate wrapped
 * packets and increment seq for each one. They reuse a scratch buffer that must be reset between
 * packets. Length-encoded integers and strings are the shared building blocks, with matching
 * readers. ValueStreamWriter encodes text values through a ByteBufferStream that calls back into
 * its consume method.
 */
package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class PacketWriter {

    /**
     * This equals 4,194,304 bytes. It is public and non-final, so callers can change it.
     */
    public static int maxPacketSize = 4 * 1024 * 1024;

    public static byte[] createAuthSwitchRequest(byte seq, byte[] authData, String pluginName) throws Exception {
        PacketBuffer packet = new PacketBuffer();
        try {
            // The payload is laid out as the 0xfe marker, the null-terminated plugin name, the raw
            // auth data, and then a trailing zero byte.
            packet.writeByte(0xfe);
            PacketWriter.writeNullTerminatedString(packet, pluginName, Charsets.DEFAULT_CHARSET);
            packet.writeRange(authData, 0, authData.length);
            packet.writeByte(0);
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            throw ExceptionConverter.fromError(new ErrorInfo(RemotingMessageBundle.format("Error creating auth switch request packet.")));
        }
    }



    public static byte[] createOkPacket(byte seq, int affectedRows, int lastInsertId, int warnings,
                                        String info, boolean moreResults,
                                        Charset charset) {
        PacketBuffer packet = new PacketBuffer();
        try {
            // The leading 0 header is written as a length-encoded integer, which is a single byte
            // because 0 is below 0xfb.
            PacketWriter.writeLengthEncodedInteger(packet, 0);
            PacketWriter.writeLengthEncodedInteger(packet, affectedRows);
            PacketWriter.writeLengthEncodedInteger(packet, lastInsertId);
            // Flag 0x0002 is always set, and 0x0008 is added when moreResults is true, giving
            // 0x000A.
            int statusFlags = 0x0002;
            if (moreResults) {
                statusFlags |= 0x0008;
            }
            packet.writeInt2(statusFlags);
            packet.writeInt2(warnings);
            if (info == null) {
                // With a null info, affectedRows 5 and warnings 0, this produces "Records: 5
                // Warnings: 0".
                info = String.format("Records: %d Warnings: %d", affectedRows, warnings);
            }
            PacketWriter.writeLengthEncodedString(packet, info, charset);
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            // Any failure returns this fixed prebuilt packet instead of throwing, so callers
            // always get bytes.
            return new byte[]{0x07, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00};
        }
    }



    public static byte[] createErrorPacket(byte seq, ErrorInfo error, Charset charset)  {
        PacketBuffer packet = new PacketBuffer();
        try {
            // The layout is the 0xff marker, a 2-byte code, '#', then the SQL state and message.
            // Both strings are written without a length prefix, so the message runs to the end of
            // the packet.
            packet.writeByte(0xff);
            packet.writeInt2(error.getCode());
            packet.writeByte('#');
            packet.writeString(error.getSqlState(), charset);
            packet.writeString(error.getMessage(), charset);
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            // On failure this fixed prebuilt packet is returned instead of an exception.
            return new byte[]{0x0a, 0x00, 0x00, 0x01, (byte) 0xff, 0x17, 0x04, '#', '0', '8', 'S', '0', '1', 0x00};
        }
    }

    /**
     * This writes into the caller's buffer, and wrapPacket sends the whole buffer. The caller must
     * therefore pass an empty or freshly reset buffer. The flag OR changes only the local copy of
     * statusFlags.
     */
    public static byte[] createEofPacket(PacketBuffer packet, byte seq, int warnings, int statusFlags, boolean moreResults) throws ServiceException {
        try {
            packet.writeByte(0xfe);
            packet.writeInt2(warnings);
            if (moreResults) {
                statusFlags |= 0x0008;
            }
            packet.writeInt2(statusFlags);
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            throw ExceptionConverter.wrapWithError(e, new ErrorInfo(RemotingMessageBundle.format("Error creating EOF packet.")));
        }
    }

    public static void writeResultSetRows(PacketOutput output, ResultSetData data, int row, Charset charset) throws Exception {
        // Passing a null valueWriter makes text values go through writeLengthEncodedString with
        // the given charset.
        writeResultSetRows(output, data, row, charset, null);
    }

    public static void writeResultSetRows(PacketOutput output, ResultSetData data, int row, Charset charset, ValueStreamWriter valueWriter) throws Exception {
        boolean binary = data.isBinary();
        int nullBitmapOffset = binary ? 2 : 0;
        int columnCount = data.getColumnCount();
        // Binary rows reserve 2 leading bits. For 10 columns the length is (10+7+2)/8 = 2 bytes.
        // Column 0 lands in bit 2 of byte 0, and column 6 lands in bit 0 of byte 1.
        int nullBitmapLength = (columnCount + 7 + nullBitmapOffset) / 8;
        byte[] nullBitmap = null;

        if (binary) {
            // binary rows start with a zero header followed by the null bitmap
            nullBitmap = new byte[nullBitmapLength];
            output.writeByte(0);
            for (int col = 0; col < columnCount; col++) {
                // Null detection here uses getValue(col) without the row index, while the text
                // path reads getString(row, col).
                if (data.getValue(col) == null) {
                    int byteIndex = (col + nullBitmapOffset) / 8;
                    int bitIndex = (col + nullBitmapOffset) % 8;
                    nullBitmap[byteIndex] |= (byte) (1 << bitIndex);
                }
            }
            output.writeBytes(nullBitmap);
        }

        for (int col = 0; col < columnCount; col++) {
            MySqlColumnDefinition column = data.getColumn(col);

            if (binary) {
                RowEncoder.writeBinaryValue(column.getType(), output, charset, col, data);
            } else {
                // With row -1 and type code 252, the raw byte array is sent length-prefixed
                // without string conversion. A null array becomes the 0xfb marker.
                if (row == -1 && column.getType() == 252) {
                    byte[] bytes = (byte[]) data.getValue(col);
                    if (bytes != null) {
                        writeLengthEncodedInteger(output, bytes.length);
                        output.writeBytes(bytes);
                    } else {
                        writeNull(output);
                    }
                } else {
                    String value = null;
                    // The write happens in finally. If getString throws, value is still null, so a
                    // null marker is written before the exception propagates.
                    try {
                        value = data.getString(row, col);
                    } finally {
                        if (value == null) {
                            writeNull(output);
                        } else {
                            if (valueWriter != null) {
                                valueWriter.writeString(output, value);
                            } else {
                                PacketWriter.writeLengthEncodedString(output, value, charset);
                            }
                        }
                    }
                }
            }
        }
    }

    public static byte[] createResultSetHeaderPacket(PacketBuffer packet, byte seq, int columnCount, int[] extra) throws ServiceException {
        try {
            PacketWriter.writeLengthEncodedInteger(packet, columnCount);
            // The second integer is written only when extra has exactly one element. A null or
            // longer array is ignored.
            if (extra != null && extra.length == 1)
                PacketWriter.writeLengthEncodedInteger(packet, extra[0]);
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            throw ExceptionConverter.wrapWithError(e, new ErrorInfo(RemotingMessageBundle.format("Error creating result set header packet.")));
        }
    }

    public static byte[] createFieldPackets(byte seq, ColumnSet columns, boolean moreResults, Charset charset, int flags) throws ServiceException {
        PacketBuffer packet = new PacketBuffer();
        try {
            PacketBuffer fieldPacket = new PacketBuffer();
            for (int idx = 0; idx < columns.getColumnCount(); idx++) {
                MySqlColumnDefinition column = columns.getColumn(idx);
                // Each column packet takes the next sequence number. With seq 2 and 3 columns, the
                // field packets get 2, 3 and 4 and the EOF gets 5. Because seq is a byte, it wraps
                // from 127 to -128, which is still header byte 0x80.
                packet.writeBytes(createFieldPacket(fieldPacket, seq++, column, null, true, charset));
                // The reset is required because createFieldPacket wraps the entire buffer. Without
                // it, each packet would repeat every earlier field.
                fieldPacket.reset();
            }

            packet.writeBytes(createEofPacket(fieldPacket, seq++, 0, 0, moreResults));

            return packet.toByteArray();
        } catch (Exception e) {
            throw ExceptionConverter.wrapWithError(e, new ErrorInfo(RemotingMessageBundle.format("Error creating field packet.")));
        }
    }

    public static byte[] createFieldPacket(PacketBuffer packet, byte seq, MySqlColumnDefinition column, String defaultValue, boolean includeDefaults, Charset charset) throws ServiceException {
        try {
            String defaultVal = defaultValue;
            PacketWriter.writeLengthEncodedString(packet, "def", charset);
            // The second string slot carries the defaultValue argument, or an empty string when it
            // is null. Null column names and tables are also sent as empty strings rather than the
            // 0xfb marker.
            PacketWriter.writeLengthEncodedString(packet, defaultVal != null ? defaultVal : "", charset);
            PacketWriter.writeLengthEncodedString(packet, column.getTable() != null ? column.getTable() : "", charset);
            PacketWriter.writeLengthEncodedString(packet, column.getOriginalTable() != null ? column.getOriginalTable() : "", charset);
            PacketWriter.writeLengthEncodedString(packet, column.getName() != null ? column.getName() : "", charset);
            PacketWriter.writeLengthEncodedString(packet, column.getOriginalName() != null ? column.getOriginalName() : "", charset);
            // 0x0c is 12, the byte count of the fixed fields that follow: charset 2, length 4,
            // type 1, flags 2, decimals 1 and filler 2.
            packet.writeByte(0x0c);
            packet.writeInt2(column.getCharsetNumber());
            packet.writeInt4(column.getLength());
            int type = column.getType();
            // Type code 16 is sent as 3, and every other code passes through unchanged.
            if (type == 16) {
                type = 3;

            }
            packet.writeByte(type);
            packet.writeInt2(column.getFlags());
            packet.writeByte(column.getDecimals());
            packet.writeInt2(0x0000);
            // When includeDefaults is true, two more bytes, 1 then 0x30, are appended.
            // createFieldPackets passes true and the prepared path passes false.
            if (includeDefaults) {
                packet.writeByte(1);
                packet.writeByte(0x30);
            }
            return wrapPacket(packet, seq);
        } catch (Exception e) {
            throw ExceptionConverter.wrapWithError(e, new ErrorInfo(RemotingMessageBundle.format("Error creating field packet.")));
        }
    }

    public static byte[] createPreparedFieldPackets(byte seq, ParameterMetadata params, boolean moreResults, Charset charset, int statementId) throws ServiceException {
        PacketBuffer packet = new PacketBuffer();
        PacketBuffer tmp = new PacketBuffer();

        try {
            // This OK header holds a 0 status, the 4-byte statement id, the output count, the
            // input count, a zero filler byte and a 2-byte zero warning count.
            tmp.writeByte(0x00);
            tmp.writeInt4(statementId);
            tmp.writeInt2(params.getOutputCount());
            tmp.writeInt2(params.getInputCount());
            tmp.writeByte(0x0);
            tmp.writeInt2(0);
            // tmp is reset after each wrap because wrapPacket consumes the whole buffer.
            packet.writeBytes(wrapPacket(tmp, seq++));
            tmp.reset();
        }
        catch (Exception e) {
            throw ExceptionConverter.wrap(e);
        }

        try {

            // Input definitions and their EOF are sent only when there are inputs. Output
            // definitions follow under the same rule, so zero counts produce just the header
            // packet.
            if (params.getInputCount() > 0) {


                for (int idx = 0; idx < params.getInputCount(); idx++) {
                    MySqlColumnDefinition column = params.getInput(idx);
                    packet.writeBytes(createFieldPacket(tmp, seq++, column, "", false, charset));
                    tmp.reset();
                }


                packet.writeBytes(createEofPacket(tmp, seq++, 0, 0, moreResults));
                tmp.reset();
            }


            if (params.getOutputCount() > 0) {


                for (int idx = 0; idx < params.getOutputCount(); idx++) {
                    MySqlColumnDefinition column = params.getOutput(idx);
                    packet.writeBytes(createFieldPacket(tmp, seq++, column, "", false, charset));
                    tmp.reset();
                }


                // No reset follows because tmp is not reused after this last packet.
                packet.writeBytes(createEofPacket(tmp, seq++, 0, 0, moreResults));
            }


            return packet.toByteArray();
        }
        catch (Exception e) {
            throw ExceptionConverter.wrap(e);
        }
    }

    public static byte[] wrapPacket(PacketOutput output, byte seq) throws ServiceException {
        try {
            byte[] payload = output.toByteArray();
            final int payloadLength = payload.length;
            // The header holds the length as 3 little-endian bytes followed by seq. A 300-byte
            // payload gives 2C 01 00. Only the low 24 bits of the length are kept, so payloads
            // must be under 16,777,216 bytes.
            byte[] header = new byte[]{
                    (byte) (0xff & payloadLength),
                    (byte) (0xff & (payloadLength >>> 8)),
                    (byte) (0xff & (payloadLength >>> 16)),
                    seq
            };
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                out.write(header);
                out.write(payload);
            } catch (IOException e) {
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw ExceptionConverter.wrapWithError(e, new ErrorInfo("Cannot write bytes to the stream."));
        }
    }


    public static String readLengthEncodedString(LittleEndianReader reader, Charset charset) throws Exception {
        int length = (int) readLengthEncodedInteger(reader);
        // The length is cast to int. A value that becomes negative yields null, and otherwise
        // exactly that many bytes are decoded.
        if (length >= 0) {
            return reader.readString(length, charset);
        }
        return null;
    }

    public static long readLengthEncodedInteger(LittleEndianReader reader) throws IOException {
        int type = reader.readUnsignedByte();
        // A first byte up to 251 is the value itself. 252, 253 and 254 introduce 2-, 3- and 8-byte
        // values, and 255 yields 0. For example, FC 2C 01 reads as 300.
        if (type <= 251) {
            return type;
        } else if (type == 252) {
            return reader.readUnsignedShort();
        } else if (type == 253) {
            return reader.readUnsignedInt24();
        } else if (type == 254) {
            return reader.readLong();
        } else {
            return 0;
        }
    }

    public static String readNullTerminatedString(LittleEndianReader reader, Charset charset, int charWidth) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading stops at a terminator of charWidth zero bytes or at the end of input. With width
        // 2, bytes 00 41 00 00 keep 00 41, because the 00 is followed by a nonzero byte, and then
        // stop at 00 00.
        while (reader.isAvailable()) {
            int c = reader.readUnsignedByte();
            if (c == 0) {
                boolean isChar0 = true;

                for (int k = 1; k < charWidth; k++) {
                    int next = reader.readUnsignedByte();
                    if (next != 0) {
                        isChar0 = false;
                        out.write(c);
                        // This restores the k-1 zero bytes consumed before the nonzero one. When k
                        // is 1, it writes none.
                        for (int z = 1; z < k; z++) {
                            out.write(0);
                        }
                        out.write(next);
                        break;
                    }
                }
                if (isChar0) {
                    break;
                }
                continue;
            }
            out.write(c);
        }
        byte[] bytes = out.toByteArray();

        return LittleEndianReader.decodeString(bytes, 0, bytes.length, charset);
    }

    public static void writeLengthEncodedString(PacketOutput output, String s, Charset charset) throws ServiceException {
        try {
            // A null string becomes the 0xfb marker. Otherwise the prefix is the encoded byte
            // count, not the character count, so "abc" becomes 03 61 62 63.
            if (s != null) {
                byte[] bytes = PacketOutput.encodeString(s, charset);
                if (bytes == null) {
                    throw ExceptionConverter.fromError(new ErrorInfo("Cannot write bytes to the stream."));
                }
                writeLengthEncodedInteger(output, bytes.length);
                output.writeBytes(bytes);
            } else {
                output.writeByte(0xfb);
            }
        } catch (IOException e) {
            throw ExceptionConverter.wrap(e);
        }
    }

    public static void writeLengthEncodedInteger(PacketOutput output, long value) throws IOException {
        // Values below 0xfb take one byte. Below 0xffff they take 0xfc plus 2 bytes, and below
        // 0xffffff they take 0xfd plus 3 bytes. Anything else takes 0xfe plus 8 bytes. For
        // example, 300 is written as FC 2C 01.
        if (value < 0xfb) {
            output.writeByte((int) value);
        } else if (value < 0xffff) {
            output.writeByte(0xfc);
            output.writeInt2((int) value);
        } else if (value < 0xffffff) {
            output.writeByte(0xfd);
            output.writeInt3((int) value);
        } else {
            output.writeByte(0xfe);
            output.writeLong(value);
        }
    }

    private static void writeNull(PacketOutput output) throws IOException {
        output.writeByte(0xfb);
    }

    public static void writeNullTerminatedString(PacketOutput output, String s, Charset charset) throws Exception {
        // The terminator is appended before encoding, so it is encoded in the given charset along
        // with the text.
        output.writeString(s + '\0', charset);
    }

    public static byte[] generateSeedShort() {
        return randomNonZeroBytes(8);
    }

    public static byte[] generateSeedLong() {
        return randomNonZeroBytes(12);
    }

    public static boolean isCachingSha2Password(String pluginName) {
        return "caching_sha2_password".equalsIgnoreCase(pluginName);
    }

    private static byte[] randomNonZeroBytes(int length) {
        byte[] bytes = ColumnUtils.randomBytes(length);
        for (int idx = 0; idx < bytes.length; idx++) {
            // Masking to 0..127 and mapping 0 to 1 keeps every byte in 1..127, so the seed
            // contains no zero byte.
            byte value = (byte) (bytes[idx] & 0x7f);
            bytes[idx] = value == 0 ? 1 : value;
        }
        return bytes;
    }

    /**
     * The buffer and count are shared between calls, so one instance serves one value at a time.
     * The buffer is kept and grows to fit the largest value seen.
     */
    public static class ValueStreamWriter implements ByteConsumer {
        private ByteBufferStream writer;
        private byte[] buffer;
        private int count;

        public ValueStreamWriter(Charset charset) {
            this.writer = new ByteBufferStream(4096, charset, this);
            this.buffer = null;
        }

        public void writeString(PacketOutput output, String s) throws ServiceException {
            try {
                if (s == null) {
                    writeNull(output);
                } else {
                    if (s.length() == 0) {
                        // An empty string skips the encoder and writes a single zero length byte.
                        writeLengthEncodedInteger(output, 0);
                    } else {
                        writer.write(s);
                        writer.flush();
                        // count holds only this value's bytes because reset zeroes it after every
                        // value.
                        writeLengthEncodedInteger(output, count);
                        output.writeRange(buffer, 0, count);
                        reset();
                    }
                }
            } catch (Exception e) {
                throw ExceptionConverter.wrap(e);
            }
        }

        private void reset() throws Exception {
            count = 0;
        }

        // Collects the encoded bytes produced by the writer, growing the buffer as needed.
        @Override
        public void consume(byte[] bytes, int offset, int length) throws Exception {
            // The first call allocates exactly length bytes, and later calls grow to exactly
            // count+length. For example, 10 bytes followed by 5 more gives a 15-byte buffer.
            if (buffer == null) {
                buffer = new byte[length];
                count = 0;
            } else if (buffer.length < count + length) {
                byte[] newBuffer = new byte[count + length];
                System.arraycopy(buffer, 0, newBuffer, 0, count);
                buffer = newBuffer;
            }
            System.arraycopy(bytes, offset, buffer, count, length);
            count += length;
        }
    }
}
