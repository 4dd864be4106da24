package RenvaNo;

import java.util.Vector;

// X.509 Name: SEQUENCE OF RelativeDistinguishedName (RecordList).
class WrapperBase {
    public Vector<RecordList> rdns = new Vector<RecordList>();

    public void decode(AsnDerParser parser) {
        this.rdns.clear();
        parser.beginSequence();
        while (parser.hasMoreChildren()) {
            RecordList rdn = new RecordList();
            rdn.readFrom(parser);
            this.rdns.add(rdn);
        }
        parser.endSequence();
    }

    public void encode(MessageWriter writer) {
        writer.beginSequence();
        for (RecordList rdn : this.rdns) {
            rdn.writeTo(writer);
        }
        writer.endSequence();
    }
}
