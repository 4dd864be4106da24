package RenvaNo;

import java.util.Vector;

// Attribute: SEQUENCE { type OID, values SET OF ANY }; values are kept as their encodings.
class Entry {
    public String name = "";
    public Vector<byte[]> values = new Vector<byte[]>();

    public void readFrom(AsnDerParser reader) {
        reader.beginSequence();
        this.name = reader.readOid();
        reader.beginSet();
        while (reader.hasMoreChildren()) {
            this.values.add(reader.readRaw());
        }
        reader.endSet();
        reader.endSequence();
    }

    public void writeTo(MessageWriter writer) {
        writer.beginSequence();
        writer.writeOid(this.name);
        writer.beginSet();
        for (byte[] value : this.values) {
            writer.writeRaw(value);
        }
        writer.endSet();
        writer.endSequence();
    }
}
