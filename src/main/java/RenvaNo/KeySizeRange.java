package RenvaNo;

// Key sizes in bits from min to max by step.
public class KeySizeRange
{
	public final int min;
	public final int max;
	public final int step;

	public KeySizeRange(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}
}
