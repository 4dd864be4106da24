/*
 * Reads one DER element from the parser and stores it in the field for its tag: 0x30 fills
 * sequence, and 0xA1 to 0xA4 fill the matching tag field, each parsed with its tag passed in. With
 * no child left, or with any other tag, parse sets no field.
 */
package RenvaNo;

class Asn1TaggedChoice{
    
    public Asn1Sequence sequence = null;
    public Asn1Tag161 tag161 = null;
    public Asn1Tag162 tag162 = null;
    public RowPacket tag163 = null;
    public Asn1Tag164 tag164 = null;
    
    public void parse(AsnDerParser asnParser) {
        if (!asnParser.hasMoreChildren())
            return;
        
        int tagNo = asnParser.getTag();

        if (tagNo == 0x30) {
            sequence = new Asn1Sequence();
            sequence.parse(asnParser);
        }    
        else if (tagNo == 0xA1) {
            tag161 = new Asn1Tag161();
            tag161.parse(asnParser, 0xA1);
        }
        else if (tagNo == 0xA2) {
            tag162 = new Asn1Tag162();
            tag162.parse(asnParser, 0xA2);
        }
        else if (tagNo == 0xA3) {
            tag163 = new RowPacket();
            tag163.read(asnParser, 0xA3);
        }
        else if (tagNo == 0xA4) {
            tag164 = new Asn1Tag164();
            tag164.parse(asnParser, 0xA4);
        }
    }
}
