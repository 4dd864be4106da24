package RenvaNo;

// Attribute certificate (implicitly tagged in CertificateChoices): SEQUENCE { info, signatureAlgorithm, signatureValue BIT STRING }; info kept as its encoding.
class SectionB {
    public byte[] info = EmptyBytes.EMPTY;
    public DataCodec signatureAlgorithm = new DataCodec();
    public byte[] signature = EmptyBytes.EMPTY;

    public void readFrom(AsnDerParser parser, int tag) {
        parser.expectTag(tag);
        this.info = parser.readRaw();
        this.signatureAlgorithm.decode(parser);
        this.signature = parser.readBitString();
        parser.endElement();
    }
}
