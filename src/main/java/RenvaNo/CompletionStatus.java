/*
 * Enumerates three completion outcomes: Complete, None and Partial.
 */
package RenvaNo;

public enum CompletionStatus {
	Complete, None, Partial
}
