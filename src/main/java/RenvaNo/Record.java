/*
 * Pairs an OID string with raw bytes and reads or writes them as one DER sequence, in the same
 * field order both ways.
 */
package RenvaNo;

class Record {
    
    public String text = "";
    public byte[] data = EmptyBytes.EMPTY;
    
    public void readFrom(AsnDerParser reader) {
        reader.beginSequence();
        text = reader.readOid();
        data = reader.readRaw();
        reader.endSequence();
    }
    
    public void writeTo(MessageWriter writer) {
        writer.beginSequence();
        writer.writeOid(text);
        writer.writeRaw(data);
        writer.endSequence();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the bytes by content. hashCode uses the text alone, which still agrees with
        // equals because equal records share their text.
        return obj instanceof Record && ((Record) obj).text.equals(text) && ByteCodec.equal(((Record) obj).data, data);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
