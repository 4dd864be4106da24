/*
 * Declares five void callbacks that receive result-set pieces as flags, indexes, names and raw
 * byte buffers.
 */
package RenvaNo;

public interface ResultSetListener
{
	void onFlag(int i, boolean[] as);
	
	void onIndex(int i);

	void onName(String name, int length, int precision, String description, boolean[] nulls);

	void onNames(String[] as, boolean[] as1);

	void onData(byte[] buffer, String string, long objects, int i);
}
