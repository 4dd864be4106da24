package RenvaNo;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

// IDEA encryption of one 8-byte block by Bouncy Castle's IDEAEngine. The first eight of the 52 encryption subkeys are
// the 128-bit key itself: expandKey sets those, and the engine derives the others from them.
class Idea
{
	static void expandKey(byte[] key, short[] keySchedule)
	{
		for (int i = 0; i < 8; i++)
			keySchedule[i] = (short) ((key[2 * i] & 0xff) << 8 | key[2 * i + 1] & 0xff);
	}

	// enciphers the block in place
	static void cipher(byte[] block, short[] keySchedule)
	{
		byte[] key = new byte[16];
		for (int i = 0; i < 8; i++)
		{
			key[2 * i] = (byte) (keySchedule[i] >> 8);
			key[2 * i + 1] = (byte) keySchedule[i];
		}
		IDEAEngine engine = new IDEAEngine();
		engine.init(true, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}
}
