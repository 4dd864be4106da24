package RenvaNo;

import java.util.Base64;

// Decodes a chunk of encoded text: mode 1 is base64 (line breaks allowed); other modes leave it as it is.
class ChunkDecoder
{
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];
	private int mode;

	ChunkDecoder(Object task, Object syncLock)
	{
	}

	void setInput(byte[] input)
	{
		this.input = input;
	}

	void setMode(int mode)
	{
		this.mode = mode;
	}

	void decode()
	{
		try
		{
			output = mode == 1 ? Base64.getMimeDecoder().decode(input) : input;
		}
		catch (IllegalArgumentException x)
		{
			throw new CryptoException(x, 112, "Invalid base64 data: " + x.getMessage());
		}
	}

	byte[] getOutput()
	{
		return output;
	}
}
