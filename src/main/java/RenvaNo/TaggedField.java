package RenvaNo;

// OtherRevocationInfoFormat: [1] IMPLICIT SEQUENCE { otherRevInfoFormat OID, otherRevInfo ANY }.
class TaggedField extends DerEntry {
    public void decode(AsnDerParser parser, int tag) {
        readFrom(parser, tag);
    }
}
