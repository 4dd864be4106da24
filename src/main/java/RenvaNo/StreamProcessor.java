package RenvaNo;

// Base of the processors that copy an entry's streams; the task gives the header, the inputs and the outputs.
abstract class StreamProcessor
{
	protected final StreamContext inputs;
	protected final StreamContext outputs;

	protected StreamProcessor(StreamContext task)
	{
		inputs = task;
		outputs = task;
	}

	public StreamContext getHeader()
	{
		return inputs;
	}

	public abstract void start() throws ContentCopyException;

	public abstract void setCipherKey(byte[] key);
}
