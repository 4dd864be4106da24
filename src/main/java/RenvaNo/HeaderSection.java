package RenvaNo;

import java.util.Vector;

// X.509 TBSCertList: version, signature, issuer, thisUpdate, nextUpdate, revokedCertificates, [0] crlExtensions.
class HeaderSection {
    // an entry of revokedCertificates: SEQUENCE { userCertificate INTEGER, revocationDate Time, crlEntryExtensions OPTIONAL }
    static class Revoked {
        public byte[] serialNumber = EmptyBytes.EMPTY;
        public String date = "";
        public Vector<CertificateExtension> extensions = null;
    }

    public int version = 0;
    public DataCodec signature = new DataCodec();
    public PlaceholderWrapper issuer = new PlaceholderWrapper();
    public String thisUpdate = "";
    public String nextUpdate = null;
    public Vector<Revoked> revoked = new Vector<Revoked>();
    public Vector<CertificateExtension> extensions = null;

    public void read(AsnDerParser parser) {
        parser.beginSequence();
        if (parser.getTag() == 2) {
            this.version = parser.readInt32();
        }
        this.signature.decode(parser);
        this.issuer.decode(parser);
        this.thisUpdate = parser.readTime();
        int tag = parser.getTag();
        if (tag == 23 || tag == 24) {
            this.nextUpdate = parser.readTime();
        }
        if (parser.getTag() == 48) {
            parser.beginSequence();
            while (parser.hasMoreChildren()) {
                Revoked entry = new Revoked();
                parser.beginSequence();
                entry.serialNumber = parser.readContent();
                entry.date = parser.readTime();
                if (parser.hasMoreChildren()) {
                    entry.extensions = new Vector<CertificateExtension>();
                    CertificateExtension.decodeList(parser, entry.extensions);
                }
                parser.endSequence();
                this.revoked.add(entry);
            }
            parser.endSequence();
        }
        if (parser.getTag() == 0xA0) {
            parser.expectTag(0xA0);
            this.extensions = new Vector<CertificateExtension>();
            CertificateExtension.decodeList(parser, this.extensions);
            parser.endElement();
        }
        parser.endSequence();
    }
}
