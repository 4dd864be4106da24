package RenvaNo;

// CMS KeyAgreeRecipientInfo: [1] { version, originator [0] EXPLICIT, ukm [1] EXPLICIT OPTIONAL, keyEncryptionAlgorithm,
// recipientEncryptedKeys }; originator and recipientEncryptedKeys are kept as their encodings.
class Asn1Tag161 {
    public int version = 3;
    public byte[] originator = EmptyBytes.EMPTY;
    public byte[] ukm = null;
    public DataCodec keyEncryptionAlgorithm = new DataCodec();
    public byte[] recipientEncryptedKeys = EmptyBytes.EMPTY;

    public void parse(AsnDerParser parser, int tag) {
        parser.expectTag(tag);
        this.version = parser.readInt32();
        parser.expectTag(0xA0);
        this.originator = parser.readRaw();
        parser.endElement();
        if (parser.getTag() == 0xA1) {
            parser.expectTag(0xA1);
            this.ukm = parser.readOctetString();
            parser.endElement();
        }
        this.keyEncryptionAlgorithm.decode(parser);
        this.recipientEncryptedKeys = parser.readRaw();
        parser.endElement();
    }
}
