package RenvaNo;

import java.util.Vector;

// An entry of the SEQUENCE OF in AsnTaggedBlock, kept as its encoding.
class AsnEntry extends Element {
    public static void decodeAll(AsnDerParser parser, Vector<AsnEntry> list) {
        parser.beginSequence();
        while (parser.hasMoreChildren()) {
            AsnEntry entry = new AsnEntry();
            entry.readFrom(parser);
            list.add(entry);
        }
        parser.endSequence();
    }
}
