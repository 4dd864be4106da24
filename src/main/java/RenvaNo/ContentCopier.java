/*
 * Copies the first input stream to the first output sink through a content cipher chosen from the
 * stream header, passing the encrypt flag to it on every block. start picks the cipher and copies
 * with no byte limit. Data moves in 128 KiB chunks, and bytes the cipher has not yet processed are
 * carried into the next read.
 */
package RenvaNo;

class ContentCopier extends StreamProcessor
{

	private byte[] buffer;
	private long written;
	private long limit;
	private boolean encrypt = false;
	private byte[] key = new byte[0];
	private ContentCipher cipher = null;
	private boolean limited;

	public ContentCopier(boolean encrypt, StreamContext task) {
		super(task);
		buffer = new byte[131072];
		this.encrypt = encrypt;
	}

	private void resetState()
	{
		written = 0L;
		limited = false;
		cipher.reset();
	}
	private void initCipher() 
	{
		// the header's encryption type selects the cipher implementation
		long cipherType=getHeader().encryptionType;
		// Any other encryption type leaves cipher null.
		if (cipherType==50528515L)
			cipher=new PrimaryContentCipher();
		else if (cipherType==3L)
			cipher=new LegacyContentCipher();
		// The stored key is applied only when encrypt is false.
		if (!encrypt && cipher!=null)
			cipher.setKey(key);
	}

	@Override
	public void start() throws ContentCopyException
	{
		initCipher();
		copyStream(0);
	}
	
	private void writeBlock(OutputSink out, int numBytes) 
	{
		// With a limit, a write is cut to what remains: limit 1000, written 990 and 96 bytes asked
		// gives 10 bytes written.
		if (limited) 
		{
			long remain=limit-written;
			if (numBytes > remain)
				numBytes = (int) remain;
		}
		writeBytes(out, buffer, 0, numBytes);
		written += numBytes;
	}

	private void writeBytes(OutputSink out, byte[] bs,
			int offset, int length) 
	{
		out.write(bs, offset, length);
	}

	private void copyStream(long limit) 
	{
		int bufferSize = 131072;
		int numBytesRead = 0;
		byte[] allocatedBytes=buffer;
		resetState();
		// A limit of 0 means unbounded; the loop then ends only when the cipher processes nothing.
		limited=limit!=0;
		if (limited)
			this.limit=limit;
		while (!limited || written < this.limit) 
		{
			int read = this.inputs.getStream(0).read(allocatedBytes,
					numBytesRead, bufferSize - numBytesRead);
			if (read < 0)
				read = 0;
			int available = numBytesRead + read;
	
			int numProcessedBuf = cipher.process(allocatedBytes, available,
					encrypt);
			// If the cipher needs more bytes than are buffered, the gap is zero-padded and the
			// block is processed again.
			if (numProcessedBuf > available) 
			{
				for (; available < numProcessedBuf; ++available)
					allocatedBytes[available] = (byte) 0;
				numProcessedBuf = cipher.process(allocatedBytes,
						available, encrypt);
			}
	
			OutputSink output = outputs.getSink(0);
			if (numProcessedBuf == 0) 
			{
				if (available != 0)
					writeBlock(output, available);
				break;
			}
			writeBlock(output, numProcessedBuf);
			// Unprocessed bytes move to the buffer start: with 100 available and 96 processed, 4
			// bytes are carried and the next read fills from index 4.
			int bufIdx = 0;
			while (numProcessedBuf < available)
				allocatedBytes[bufIdx++] = allocatedBytes[numProcessedBuf++];
	
			numBytesRead = bufIdx;
		}
	}
	@Override
	public void setCipherKey(byte[] key) 
	{
		this.key = key;
	}
}
