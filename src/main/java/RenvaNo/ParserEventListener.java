/*
 * Adds no members of its own; implementers keep ResponseSink's contract unchanged.
 */
package RenvaNo;

public interface ParserEventListener extends ResponseSink {

}
