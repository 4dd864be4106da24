/*
 * Holds one label string, set once at construction.
 */
package RenvaNo;

public class Label
{
	public Label(String label)
	{
		this.label = label;
	}

	private final String label;
}
