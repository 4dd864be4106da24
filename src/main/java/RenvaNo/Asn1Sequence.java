package RenvaNo;

// CMS KeyTransRecipientInfo: SEQUENCE { version, rid (IssuerAndSerialNumber or [0] SubjectKeyIdentifier), keyEncryptionAlgorithm, encryptedKey }.
class Asn1Sequence {
    public int version = 0;
    public PlaceholderWrapper issuer = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyId = null;
    public DataCodec keyEncryptionAlgorithm = new DataCodec();
    public byte[] encryptedKey = EmptyBytes.EMPTY;

    public void parse(AsnDerParser parser) {
        parser.beginSequence();
        this.version = parser.readInt32();
        if (parser.getTag() == 0x80) {
            this.subjectKeyId = parser.readContent();
        } else {
            parser.beginSequence();
            this.issuer = new PlaceholderWrapper();
            this.issuer.decode(parser);
            this.serialNumber = parser.readContent();
            parser.endSequence();
        }
        this.keyEncryptionAlgorithm.decode(parser);
        this.encryptedKey = parser.readOctetString();
        parser.endSequence();
    }
}
