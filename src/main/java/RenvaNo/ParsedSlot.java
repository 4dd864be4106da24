/*
 * Mutable holder whose index starts at -1 and whose strings start empty.
 */
package RenvaNo;

class ParsedSlot
{
	ParsedSlot()
	{
		index = -1;
		value = "";
		values = new String[0];
	}

	public int index;
	public String value;
	public String[] values;
}
