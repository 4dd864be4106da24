package RenvaNo;

import java.text.MessageFormat;

// Base of the streaming crypto operations: the algorithm name, a logger, and text and byte list helpers.
abstract class CryptoOperation
{
	protected final ByteBuffer algorithm = new ByteBuffer();
	protected final Object syncLock;
	private DiagnosticLogger logger;

	protected CryptoOperation(Object task, Object syncLock)
	{
		this.syncLock = syncLock;
	}

	public abstract void update(String data);

	public abstract void finish();

	public DiagnosticLogger getLogger()
	{
		return logger;
	}

	public void setLogger(DiagnosticLogger logger)
	{
		this.logger = logger;
	}

	protected void log(String message)
	{
		if (logger != null)
			logger.log(2, null, message);
	}

	protected void logVerbose(String message)
	{
		if (logger != null && logger.getLevel() >= 3)
			logger.log(3, null, message);
	}

	protected static String format(String pattern, String argument)
	{
		return MessageFormat.format(pattern, argument);
	}

	protected boolean isAes()
	{
		return textContains(algorithm.getValue(), "AES");
	}

	protected boolean isGcm()
	{
		return textContains(algorithm.getValue(), "GCM");
	}

	protected static boolean textContains(String text, String part)
	{
		return text != null && text.toUpperCase().contains(part.toUpperCase());
	}

	protected static boolean textEquals(String text, String other)
	{
		return text != null && text.equalsIgnoreCase(other);
	}

	// drops the first count bytes of the list
	protected static void removeBytes(ByteList list, int count)
	{
		byte[] rest = list.extractFrom(count);
		list.assign(rest, rest.length);
	}
}
