/*
 * Encodes the header, body and trailer codecs in that order into a scratch buffer, wraps the
 * result in tag 48, and writes it out. Decoding parses the parts in the same order. The Settings
 * constructor changes only the trailer codec.
 */
package RenvaNo;

class CompositeCodec extends Codec {
    public CompositeCodec() {
        this.mode = 48;
        trailerCodec = new TrailerCodec();
    }

    public CompositeCodec(Settings settings) {
        this.mode = 48;
        trailerCodec = new TrailerCodec(settings);
    }

    @Override
    public void encode(ByteWriter writer) throws CodecException {
        ByteWriter tmp = new ByteWriter();

        headerCodec.encode(tmp);
        bodyCodec.encode(tmp);
        trailerCodec.encode(tmp);

        tmp.wrapTag(mode);
        writer.write(tmp.toByteArray());
    }

    @Override
    protected int decode(byte[] data, int pos) {
        pos = headerCodec.parse(data, pos);
        // When a part is still incomplete, the current position is returned at once and the later
        // parts are not parsed. finishDecode runs only after all three parts are complete.
        if (!headerCodec.complete) return pos;

        pos = bodyCodec.parse(data, pos);
        if (!bodyCodec.complete) return pos;

        pos = trailerCodec.parse(data, pos);
        if (!trailerCodec.complete) return pos;

        return finishDecode(data, pos);
    }

    HeaderCodec headerCodec = new HeaderCodec();
    BodyCodec bodyCodec = new BodyCodec();
    TrailerCodec trailerCodec;
}
