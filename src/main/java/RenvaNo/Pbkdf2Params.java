/*
 * Reads and writes a DER sequence of PBKDF2 parameters: a salt or salt-source structure, the
 * iteration count, an optional key length and an optional PRF algorithm. A keyLength of -1 means
 * absent.
 */
package RenvaNo;

class Pbkdf2Params {
	public byte[] salt;
	public DataCodec prfParams;
	public int iterations;
	public int keyLength;
	public DataCodec prfAlgorithm;

	public Pbkdf2Params() {
		salt = null;
		prfParams = new DataCodec();
		iterations = 0;
		keyLength = -1;
		prfAlgorithm = new DataCodec();
	}

	public void decode(AsnDerParser parser) {
		parser.beginSequence();
		int tag = parser.getTag();
		// The first element is either an OCTET STRING salt (tag 4) or a SEQUENCE decoded into
		// prfParams (tag 48). Any other tag is rejected.
		if (tag == 4) {
			salt = parser.readContent();
		} else if (tag == 48) {
			prfParams.decode(parser);
		} else {
			throw new CryptoException(0x1be, "CAsnPBKDF2Params: parse failed");
		}
		iterations = parser.readInt32();
		if (parser.getTag() == 2) {
			keyLength = parser.readInt32();
		}
		if (parser.getTag() == 48) {
			prfAlgorithm.decode(parser);
		} else {
			prfAlgorithm.oid = "1.2.840.113549.2.7";
			prfAlgorithm.parameters = null;
		}
		parser.endSequence();
	}

	public void encode(MessageWriter writer) {
		writer.beginSequence();
		if (salt != null) {
			writer.writeOctetString(salt);
		} else if (prfParams.oid.length() > 0) {
			prfParams.encode(writer);
		} else {
			throw new CryptoException(0x1be, "CAsnPBKDF2Params: build failed");
		}
		writer.writeInteger(iterations);
		if (keyLength >= 0) {
			writer.writeInteger(keyLength);
		}
		// The PRF is omitted when it is empty or equal to the default OID that decode fills in, so
		// a decoded default round-trips to the same encoding.
		if (prfAlgorithm.oid.length() != 0 && !prfAlgorithm.oid
				.equals("1.2.840.113549.2.7")) {
			prfAlgorithm.encode(writer);
		}
		writer.endSequence();
	}
}
