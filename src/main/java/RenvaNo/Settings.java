package RenvaNo;

// Settings of a codec part: its tag and the size of its value in bits (0 for any).
class Settings {
	public int mode = 4;
	public int bitLength = 0;
}
