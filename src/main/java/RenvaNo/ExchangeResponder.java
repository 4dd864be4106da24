/*
 * Adds nothing to ChunkHandler; implementers keep its contract unchanged.
 */
package RenvaNo;

public interface ExchangeResponder extends ChunkHandler {
}
