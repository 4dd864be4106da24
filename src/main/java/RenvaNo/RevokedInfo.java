package RenvaNo;

// OCSP RevokedInfo: [1] IMPLICIT SEQUENCE { revocationTime GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }.
class RevokedInfo {
    public String revocationTime = "";
    public int reason = -1;

    public void parse(AsnDerParser parser, int tag) {
        parser.expectTag(tag);
        this.revocationTime = parser.readGeneralizedTime();
        if (parser.getTag() == 0xA0) {
            parser.expectTag(0xA0);
            this.reason = parser.readInt32();
            parser.endElement();
        }
        parser.endElement();
    }
}
