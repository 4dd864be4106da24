package RenvaNo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * LongCounter is a thread safe counting class.
 */
public class LongCounter
{
	public LongCounter()
	{
		this.count = new AtomicLong(0L);
	}
	
	/**
	 * Adds the specified value.
	 * @param value The value.
	 */
	public void add(long value)
	{
		// The add is atomic, so concurrent adds are never lost. A negative value decrements the
		// count.
		count.addAndGet(value);
	}
	
	/**
	 * Gets the count.
	 * @return The count.
	 */
	public long getCount()
	{
		return count.get();
	}
	
	/**
	 * Resets the counter.
	 */
	public void reset()
	{
		count.set(0L);
	}
	
	private AtomicLong count;
}
