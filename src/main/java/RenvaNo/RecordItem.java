package RenvaNo;

import java.util.Vector;

// TSTInfo extensions: [1] IMPLICIT Extensions.
class RecordItem extends CertificateExtension {
    public static void decodeAll(AsnDerParser parser, int tag, Vector<RecordItem> list) {
        decodeList(parser, tag, list, RecordItem::new);
    }
}
