/*
 * Declares a block transform with readiness, block and output sizes, per-block processing and a
 * final step.
 */
package RenvaNo;

public interface BlockTransform {

	boolean isReady();

	int getBlockSize();

	int getOutputSize();

	public int processBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws Exception;

	public byte[] doFinal(byte[] in, int inOffset, int inLength) throws Exception;
}
