package RenvaNo;

import java.util.Vector;

// OCSP responseExtensions: the X.509 Extension list.
class ResponseExtension extends CertificateExtension {
    public static void readAll(AsnDerParser parser, Vector<ResponseExtension> list) {
        decodeList(parser, 48, list, ResponseExtension::new);
    }
}
