package RenvaNo;

// X.509 AlgorithmIdentifier: SEQUENCE { algorithm OID, parameters ANY OPTIONAL }; parameters are kept as their encoding.
class DataCodec {
    public String oid = "";
    public byte[] parameters = null;

    public void read(AsnDerParser parser, int tag) {
        parser.expectTag(tag);
        this.oid = parser.readOid();
        this.parameters = parser.hasMoreChildren() ? parser.readRaw() : null;
        parser.endElement();
    }

    public void read(AsnDerParser parser) { read(parser, 48); }
    public void decode(AsnDerParser parser) { read(parser, 48); }
    public void readFrom(AsnDerParser parser) { read(parser, 48); }

    public void encode(MessageWriter writer) {
        writer.beginSequence();
        writer.writeOid(this.oid);
        if (this.parameters != null) {
            writer.writeRaw(this.parameters);
        }
        writer.endSequence();
    }

    public void writeTo(MessageWriter writer) { encode(writer); }
}
