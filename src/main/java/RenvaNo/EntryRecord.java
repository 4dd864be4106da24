package RenvaNo;

// CMS SignerInfo: version, sid (IssuerAndSerialNumber or [0] SubjectKeyIdentifier), digestAlgorithm,
// [0] signedAttrs, signatureAlgorithm, signature OCTET STRING, [1] unsignedAttrs.
class EntryRecord {
    public int version = 1;
    public PlaceholderWrapper issuer = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyId = null;
    public DataCodec digestAlgorithm = new DataCodec();
    public EntryStore signedAttributes = null;
    public DataCodec signatureAlgorithm = new DataCodec();
    public byte[] signature = EmptyBytes.EMPTY;
    public EntryStore unsignedAttributes = null;

    public void read(AsnDerParser parser) {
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
        this.digestAlgorithm.decode(parser);
        if (parser.getTag() == 0xA0) {
            this.signedAttributes = new EntryStore(0xA0);
            this.signedAttributes.readFrom(parser);
        }
        this.signatureAlgorithm.decode(parser);
        this.signature = parser.readOctetString();
        if (parser.getTag() == 0xA1) {
            this.unsignedAttributes = new EntryStore(0xA1);
            this.unsignedAttributes.readFrom(parser);
        }
        parser.endSequence();
    }
}
