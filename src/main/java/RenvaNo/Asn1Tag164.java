package RenvaNo;

// CMS OtherRecipientInfo: [4] IMPLICIT SEQUENCE { oriType OID, oriValue ANY }.
class Asn1Tag164 extends DerEntry {
    public void parse(AsnDerParser parser, int tag) {
        readFrom(parser, tag);
    }
}
