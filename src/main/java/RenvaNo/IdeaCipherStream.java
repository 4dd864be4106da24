package RenvaNo;

/**
 * Block cipher stream that runs its data through IDEA, using 8-byte blocks,
 * a 52-entry key schedule and padding.
 */
class IdeaCipherStream extends BlockCipherStream
{
	private short[] keySchedule = new short[52];

	IdeaCipherStream(byte[] key, byte[] iv, int filePos, int startPos, int readRestrict) 
	{
		// Uses 8-byte blocks, matching IDEA's 64-bit block size.
		super(iv, 8, 8, filePos, startPos, readRestrict);
		
		// The key is expanded once here, and the schedule is reused for every block.
		Idea.expandKey(key, keySchedule);
		usePadding = true;
		trimPadding = true;
	}

	@Override
	protected void processBlock() throws Exception {
		Idea.cipher(buffer, keySchedule);
	}
}
