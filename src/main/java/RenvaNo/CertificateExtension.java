package RenvaNo;

import java.util.Vector;
import java.util.function.Supplier;

// X.509 Extension: SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
class CertificateExtension {
    public String oid = "";
    public boolean critical = false;
    public byte[] value = EmptyBytes.EMPTY;

    public void decode(AsnDerParser parser) {
        parser.beginSequence();
        this.oid = parser.readOid();
        if (parser.getTag() == 1) {
            this.critical = parser.readBoolean();
        }
        this.value = parser.readOctetString();
        parser.endSequence();
    }

    public void encode(MessageWriter writer) {
        writer.beginSequence();
        writer.writeOid(this.oid);
        if (this.critical) {
            writer.writeBytes(1, new byte[] { -1 });
        }
        writer.writeOctetString(this.value);
        writer.endSequence();
    }

    // reads the element of the given tag holding a list of extensions
    static <T extends CertificateExtension> void decodeList(AsnDerParser parser, int tag, Vector<T> list, Supplier<T> factory) {
        parser.expectTag(tag);
        while (parser.hasMoreChildren()) {
            T extension = factory.get();
            extension.decode(parser);
            list.add(extension);
        }
        parser.endElement();
    }

    // Extensions ::= SEQUENCE OF Extension
    public static void decodeList(AsnDerParser parser, Vector<CertificateExtension> list) {
        decodeList(parser, 48, list, CertificateExtension::new);
    }

    public static void encodeList(Vector<CertificateExtension> list, MessageWriter writer) {
        writer.beginSequence();
        for (CertificateExtension extension : list) {
            extension.encode(writer);
        }
        writer.endSequence();
    }
}
