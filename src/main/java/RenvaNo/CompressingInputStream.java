/*
 * Wraps a source stream so that reading yields its gzip or deflate compressed form, produced on
 * demand. fillBuffer reads the source in 256 KiB chunks, pushes them through the compressor into
 * compressedBuffer, and moves the output into outBuffer. The read methods drain outBuffer using
 * outPosition and outLength. Once the source is exhausted, the compressor is finished and set to
 * null, which marks the end of output.
 */
package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 圧縮InputStreamクラス.
 *
 */
class CompressingInputStream extends InputStream {
	private InputStream source = null;
	private ByteArrayOutputStream compressedBuffer = new ByteArrayOutputStream();
	/**
	 * The bytes in outBuffer from outPosition up to outLength are ready to be returned;
	 * remaining() gives their count.
	 */
	private byte[] outBuffer = BaseCrypto.EMPTY_BYTES;
	private byte[] singleByte = new byte[1];
	private int outLength = 0;
	private int outPosition = 0;
	DeflaterOutputStream compressor = null;

	/**
	 * gzip または deflate で圧縮を行う。
	 *
	 * @param compressionMethod "deflate" 以外は gzip
	 * @param headers 先頭に圧縮するデータ
	 * @param in 入力データのストリーム
	 */
	public CompressingInputStream(String compressionMethod, byte[] headers, InputStream in) {
		source = in;

		try {
			if (compressionMethod != null && compressionMethod.equalsIgnoreCase("deflate")) {
				compressor = new DeflaterOutputStream(compressedBuffer);
			} else {
				compressor = new GZIPOutputStream(compressedBuffer);
			}

			// ヘッダだけ先出しして書き込み
			if (headers != null && headers.length > 0) {
				compressor.write(headers, 0, headers.length);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public int read() throws IOException {
		return read(singleByte) <= 0 ? -1 : (((int) singleByte[0]) & 0xFF);
	}

	@Override
	public int read(byte[] dest)
			throws IOException {
		return read(dest, 0, dest.length);
	}

	@Override
	public int read(byte[] dest, int offset, int length)
			throws IOException {
		int bytesRead = 0;

		while (bytesRead < length) {
			if (remaining() == 0) {
				fillBuffer();
			}

			if (remaining() == 0) {
				break;
			}

			// fill dest as much as possible
			int count = Math.min(length - bytesRead, remaining());
			System.arraycopy(outBuffer, outPosition, dest, offset + bytesRead, count);
			bytesRead += count;
			outPosition += count;
		}

		// Returns -1 only when nothing was copied for a non-zero request; a zero-length read
		// returns 0.
		return bytesRead == 0 && length > 0 ? -1 : bytesRead;
	}

	@Override
	public int available()
			throws IOException {
		int n = remaining() + source.available();
		return n > 0 ? n : 0;
	}

	@Override
	public void close() throws IOException {
		source.close();
		source = null;
	}

	private void fillBuffer() throws IOException {
		outLength = 0;
		outPosition = 0;

		// もう出すものがなくなった
		if (compressor == null) {
			return;
		}

		while (remaining() == 0) {
			byte[] bytes = new byte[256 * 1024];
			int bytesRead = source.read(bytes, 0, bytes.length);

			if (bytesRead > 0) {
				compressor.write(bytes, 0, bytesRead);
				// flush may produce no output yet. The buffer is therefore taken only when it is
				// non-empty, and otherwise the loop reads more input.
				compressor.flush();
				if (compressedBuffer.size() > 0) {
					outBuffer = compressedBuffer.toByteArray();
					outLength = outBuffer.length;
					// Reset so that the same compressed bytes are not handed out twice.
					compressedBuffer.reset();
				}
			} else if (source.available() == 0) {
				compressor.flush();
				// finish writes the remaining compressed data and, for gzip, the trailer. Whatever
				// compressedBuffer then holds is the final output.
				compressor.finish();
				compressor.close();
				compressor = null;

				byte[] out = compressedBuffer.toByteArray();
				if (out.length > 0) {
					outBuffer = out;
					outLength = out.length;
				}
				break;
			}
		}
	}

	private int remaining() {
		return outLength - outPosition;
	}
}
