/*
 * Single-method callback interface whose execute takes no arguments and returns nothing.
 */
package RenvaNo;

public interface Finishable {
	void execute();
}
