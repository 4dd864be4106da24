package RenvaNo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Wraps the deflate stream in the gzip container: header fields, then compressed data, then a
 * CRC-32 and length trailer.
 */
class GzipOutputStream extends CompressedStreamBase {

	/*
	 * GZIP header magic number.
	 */
	private static byte[] gzipHeader = { (byte) 0x1F, (byte) 0x8B };

	long bytesWritten;

	/**
	 * Modification time in seconds. A value of 0 means the current time is taken when the header
	 * is written.
	 */
	long modifiedTime = 0;
	private String comment = "";
	private String fileName = "";
	private String encoding = "";
	private CrcCalculator crc = new CrcCalculator();

	/**
	 * Sets the time when the archive was created (milliseconds since UNIX epoch).
	 */
	void setModifiedTime(long time) {
		// Converts milliseconds to seconds, truncating; for example, 90500 becomes 90.
		modifiedTime = time / 1000L;
	}

	/**
	 * Sets the file name.
	 */
	public void setFileName(String name) {
		fileName = name;
	}

	// Creates a new output stream.
	GzipOutputStream(OutputStream stream, String encoding, OutputOptions options) {

		// Create output sink
		sink = new OutputSink(stream, options);

		// Create the deflater
		deflater = new DeflaterStream(sink);

		// Initialize
		closed = false;
		bytesWritten = 0L;

		// Save the encoding of the output
		this.encoding = encoding;
	}

	public GzipOutputStream(OutputStream out) {
		this(out, "", null);
	}

	/**
	 * Writes the gzip header to the output stream.
	 */
	@Override
	protected void writeHeader() throws IOException {

		// Write the GZIP signature
		sink.write(gzipHeader, 0, 2);

		// Write the compression model
		sink.write(8);

		// Write the flags
		int flags = 0;
		// Flag bits announce the optional fields: 0x10 marks a comment and 0x08 marks a file name.
		if (comment.length() > 0) {
			flags |= 0x10;
		}
		if (fileName.length() > 0) {
			flags |= 0x08;
		}
		sink.write(flags);

		// Write the modification time
		if (modifiedTime == 0) {
			setModifiedTime(new Date().getTime());
		}
		// Only the low 32 bits of the seconds value are written, in little-endian order.
		writeIntLE((int) (modifiedTime & 0xFFFFFFFF));

		// Write the extra flags
		sink.write(0);

		// Operating system
		sink.write(0xFF);

		// The file name must come before the comment, because readers parse the optional fields in
		// that order. Each field is zero-terminated, so its encoded bytes must not contain a zero
		// byte.
		if (fileName.length() > 0) {
			byte[] nameBytes;
			// Write the filename
			if (ByteCodec.isUtf8(encoding)) {
				nameBytes = ByteCodec.toUtf8(fileName);
			} else {
				nameBytes = ByteCodec.encode(fileName, encoding);
			}
			sink.write(nameBytes, 0, nameBytes.length);

			// Write the trailing 0
			sink.write(0);
		}

		if (comment.length() > 0) {
			byte[] commentBytes;
			// Write the comment
			if (ByteCodec.isUtf8(encoding)) {
				commentBytes = ByteCodec.toUtf8(comment);
			} else {
				commentBytes = ByteCodec.encode(comment, encoding);
			}
			sink.write(commentBytes, 0, commentBytes.length);

			// Write the trailing 0
			sink.write(0);
		}
	}

	@Override
	public void write(byte[] bs, int off, int len) throws IOException {
		super.write(bs, off, len);
		// The CRC and length cover the uncompressed bytes passed to write, not the compressed
		// output. Only the low 32 bits of the count reach the trailer.
		crc.update(bs, off, len);
		bytesWritten += len;
	}

	/**
	 * Writes the gzip trailer to the output stream.
	 */
	@Override
	protected void writeTrailer() throws IOException {

		// CRC32 of uncompressed data
		writeIntLE((int) (crc.getValue() & 0xFFFFFFFF));

		// Size of the uncompressed data
		writeIntLE((int) (bytesWritten & 0xFFFFFFFF));
	}
}
