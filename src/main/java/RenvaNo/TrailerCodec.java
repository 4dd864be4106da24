package RenvaNo;

// Trailer part of a composite codec (raw value), optionally with the tag and size given by settings.
class TrailerCodec extends BaseCodec {
	public TrailerCodec() {
	}

	public TrailerCodec(Settings settings) {
		mode = settings.mode;
		bitLength = settings.bitLength;
	}
}
