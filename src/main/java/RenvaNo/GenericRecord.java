package RenvaNo;

// X.509 Certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }.
class GenericRecord {
    public TbsCertificate tbsCertificate = new TbsCertificate();
    public DataCodec signatureAlgorithm = new DataCodec();
    public byte[] signature = EmptyBytes.EMPTY;

    public void readFrom(AsnDerParser parser) {
        parser.beginSequence();
        this.tbsCertificate.decode(parser);
        this.signatureAlgorithm.decode(parser);
        this.signature = parser.readBitString();
        parser.endSequence();
    }
}
