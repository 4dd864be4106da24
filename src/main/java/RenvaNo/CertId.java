package RenvaNo;

// OCSP CertID: SEQUENCE { hashAlgorithm, issuerNameHash OCTET STRING, issuerKeyHash OCTET STRING, serialNumber INTEGER }.
class CertId {
    public DataCodec hashAlgorithm = new DataCodec();
    public byte[] issuerNameHash = EmptyBytes.EMPTY;
    public byte[] issuerKeyHash = EmptyBytes.EMPTY;
    public byte[] serialNumber = EmptyBytes.EMPTY;

    public void parse(AsnDerParser parser) {
        parser.beginSequence();
        this.hashAlgorithm.decode(parser);
        this.issuerNameHash = parser.readOctetString();
        this.issuerKeyHash = parser.readOctetString();
        this.serialNumber = parser.readContent();
        parser.endSequence();
    }
}
