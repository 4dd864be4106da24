package RenvaNo;

// A DER element whose inside no caller reads: its tag and its whole encoding.
class Element {
    public int tag = 0;
    public byte[] encoded = EmptyBytes.EMPTY;

    public void readFrom(AsnDerParser parser) {
        this.tag = parser.getTag();
        this.encoded = parser.readRaw();
    }

    public void decode(AsnDerParser parser) { readFrom(parser); }

    public void decode(AsnDerParser parser, int expectedTag) {
        if (parser.getTag() != expectedTag) {
            throw new CryptoException(446, "CAsnParser: expect '" + expectedTag + "' but get '" + parser.getTag() + "'");
        }
        readFrom(parser);
    }
}
