package RenvaNo;

class ProtocolState {
    public HeaderCodec header = new HeaderCodec();

    public DataCodec data = new DataCodec();

    public byte[] payload = EmptyBytes.EMPTY;

    // Reads the header, data and payload of the element with the given tag.
    public void readFrom(AsnDerParser parser, int packetEncodingTag) {
        // Steps follow the element's encoded order: header, data, then the payload bit string;
        // endElement must come last.
        parser.expectTag(packetEncodingTag);
        header.decode(parser);
        data.decode(parser);
        payload = parser.readBitString();
        parser.endElement();
    }
}
