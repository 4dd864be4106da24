package RenvaNo;

// CMS KEKRecipientInfo: [2] { version, kekid SEQUENCE { keyIdentifier, date OPTIONAL, other OPTIONAL }, keyEncryptionAlgorithm, encryptedKey }.
class Asn1Tag162 {
    public int version = 4;
    public byte[] keyIdentifier = EmptyBytes.EMPTY;
    public String date = null;
    public byte[] other = null;
    public DataCodec keyEncryptionAlgorithm = new DataCodec();
    public byte[] encryptedKey = EmptyBytes.EMPTY;

    public void parse(AsnDerParser parser, int tag) {
        parser.expectTag(tag);
        this.version = parser.readInt32();
        parser.beginSequence();
        this.keyIdentifier = parser.readOctetString();
        if (parser.getTag() == 24) {
            this.date = parser.readGeneralizedTime();
        }
        if (parser.getTag() == 48) {
            this.other = parser.readRaw();
        }
        parser.endSequence();
        this.keyEncryptionAlgorithm.decode(parser);
        this.encryptedKey = parser.readOctetString();
        parser.endElement();
    }
}
