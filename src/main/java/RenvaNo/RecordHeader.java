package RenvaNo;

// TSTInfo MessageImprint: SEQUENCE { hashAlgorithm, hashedMessage OCTET STRING }.
class RecordHeader {
    public DataCodec hashAlgorithm = new DataCodec();
    public byte[] hashedMessage = EmptyBytes.EMPTY;

    public void decode(AsnDerParser parser) {
        parser.beginSequence();
        this.hashAlgorithm.decode(parser);
        this.hashedMessage = parser.readOctetString();
        parser.endSequence();
    }
}
