package RenvaNo;

import java.util.Vector;

// OCSP singleExtensions: the X.509 Extension list.
class Extension extends CertificateExtension {
    public static void parse(AsnDerParser parser, Vector<Extension> list) {
        decodeList(parser, 48, list, Extension::new);
    }
}
