package RenvaNo;

/**
 * {CM}PRIVATE_START{CM} RC4 stream cipher. {CM}PRIVATE_END{CM}
 */
public class Rc4Cipher extends RandomSource {
	/**
	 * {CM}PRIVATE_START{CM} Buffer for RC4 substitution box elements. {CM}PRIVATE_END{CM}
	 */
	private int[] sbox = new int[256];

	/**
	 * {CM}PRIVATE_START{CM} Buffer for RC4 state variables. {CM}PRIVATE_END{CM}
	 */
	private int[] state = new int[2];

	/**
	 * {CM}PRIVATE_START{CM} Initializes a new instance of the RC4 class. {CM}PRIVATE_END{CM}
	 */
	public Rc4Cipher() {
		// i and j start at zero. setKey resets them too, so the keystream restarts after rekeying.
		this.state[0] = this.state[1] = 0;
	}

	/**
	 * Resets i and j, then runs the RC4 key schedule over sbox.
	 */
	public void setKey(byte[] key) {
		this.state[0] = this.state[1] = 0;

		// A null or empty key resets i and j but leaves sbox untouched, which is all zeros on a
		// new instance.
		if (key == null || key.length == 0) { return; }

		// Per RC4 spec, initialize sbox to identity permutation
		for (int i = 0; i < 256; i++) {
			this.sbox[i] = i;
		}

		// Then permute according to key
		int k = 0;
		int temp = 0;
		for (int i = 0; i < 256; i++) {
			// NOTE: Assumes 2's complement
			k = (k + sbox[i] + key[i % (key.length)]) & (0x000000FF);
			temp = sbox[i];
			sbox[i] = sbox[k];
			sbox[k] = temp;
		}
	}

	/**
	 * {CM}PRIVATE_START{CM} Returns the substitution box for the RC4 cipher. {CM}PRIVATE_END{CM}
	 * 
	 * @return The substitution box used by the stream cipher.
	 */
	public int[] getSbox() {
		// This is the live array, so changes made by the caller alter the cipher state.
		return this.sbox;
	}

	/**
	 * {CM}PRIVATE_START{CM} Fills the buffer with keystream bytes {CM}PRIVATE_END{CM}
	 */
	public void process(byte[] data) {
		this.nextBytes(data);
	}

	/**
	 * {CM}PRIVATE_START{CM} Fills the buffer with keystream bytes {CM}PRIVATE_END{CM}
	 */
	@Override
	public void nextBytes(byte[] data) {
		if (data == null || data.length <= 0) { return; }

		int i = this.state[0];
		int j = this.state[1];
		int temp;

		for (int k = 0; k < data.length; k++) {
			// i and j are written back after the loop, so successive calls continue one keystream
			// rather than restarting it.
			i = (i + 1) & (0x000000FF);
			j = (j + sbox[i]) & (0x000000FF);
			temp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = temp;

			// + binds tighter than &, so this is (sbox[i] + sbox[j]) mod 256.
			temp = sbox[i] + sbox[j] & 0x000000FF;
			data[k] = (byte) (sbox[temp] & 0x000000FF);
		}

		this.state[0] = i;
		this.state[1] = j;
	}
}
