/*
 * A mutable pair of public ints, start and end, with no checks.
 */
package RenvaNo;

class IntPair {

	public int start;

	public int end;

}
