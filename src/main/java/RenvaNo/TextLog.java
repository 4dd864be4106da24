package RenvaNo;

// Accumulated log text.
class TextLog
{
	private final StringBuilder text = new StringBuilder();

	void clear()
	{
		text.setLength(0);
	}

	void add(String s)
	{
		text.append(s);
	}

	String getText()
	{
		return text.toString();
	}
}
