package RenvaNo;

import java.util.Vector;

/**
 * Encapsulates logic for decoding and encoding a To Be Signed Certificate.
 * <p>
 * The To Be Signed Certificate contains information about the subject
 * including way to validate it's identity.
 * <pre>
 *
 *   TBSCertificate ::= SEQUENCE {
 *        version         [0]  EXPLICIT Version DEFAULT v1,
 *        serialNumber         CertificateSerialNumber,
 *        signature            AlgorithmIdentifier,
 *        issuer               Name,
 *        validity             Validity,
 *        subject              Name,
 *        subjectPublicKeyInfo SubjectPublicKeyInfo,
 *        issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                             -- If present, version shall be v2 or v3
 *        subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                             -- If present, version shall be v2 or v3
 *        extensions      [3]  EXPLICIT Extensions OPTIONAL
 *                             -- If present, version shall be v3 }
 *
 *   Version ::= INTEGER  {  v1(0), v2(1), v3(2)  }
 *
 *   CertificateSerialNumber ::= INTEGER
 *
 *   Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 * </pre>
 */
class TbsCertificate
{
    public int version = 0;
    public byte[] serialNumber = BaseCrypto.EMPTY_BYTES;
    public DataCodec signature = new DataCodec();
    public PlaceholderWrapper issuer = new PlaceholderWrapper();
    public StringPair validity = new StringPair();
    public PlaceholderWrapper subject = new PlaceholderWrapper();
    public BytesHolder subjectPublicKeyInfo = new BytesHolder();
    /**
     * A null value for either unique ID or for extensions means the field is absent.
     */
    public byte[] issuerUniqueId = null;
    public byte[] subjectUniqueId = null;
    public Vector<CertificateExtension> extensions = null;

    public void decode(AsnDerParser parser)
    {
        parser.beginSequence();

        // Version is an optional [0] EXPLICIT element, context-specific constructed tag 0xa0. When
        // it is absent the version defaults to v1, stored as 0 (v2 = 1, v3 = 2).
        if (parser.getTag() == 0xa0)
        {
            parser.expectTag(0xa0);

            this.version = parser.readInt32();

            parser.endElement();
        }
        else
        {
            this.version = 0;
        }

        this.serialNumber = parser.readOctetString();

        this.signature.decode(parser);

        this.issuer.decode(parser);

        this.validity.decode(parser);

        this.subject.decode(parser);

        this.subjectPublicKeyInfo.decode(parser);

        // The optional trailing fields carry tags 0x81 and 0x82 (IMPLICIT [1], [2]) and 0xa3
        // (EXPLICIT [3]). Their order is not checked. A repeated tag overwrites the earlier value,
        // and any other tag throws CryptoException 446.
        while ( parser.hasMoreChildren() )
        {
            int tagIndex = parser.getTag();
            switch ( tagIndex )
            {
                case 0x81 :
                {
                    this.issuerUniqueId = parser.readBitString();
                    break;
                }

                case 0x82 :
                {
                    this.subjectUniqueId = parser.readBitString();
                    break;
                }

                case 0xa3 :
                {
                    parser.expectTag(tagIndex);

                    this.extensions = new Vector<CertificateExtension>();
                    CertificateExtension.decodeList(parser, this.extensions);

                    parser.endElement();
                    break;
                }

                default :
                {
                    throw new CryptoException(446,"Unsupported TBSCertificate tag " + tagIndex);
                }
            }
        }

        parser.endSequence();
    }

    public void encode(MessageWriter encoder)
    {
        encoder.beginSequence();

        // DER forbids encoding a DEFAULT value, so v1 (0) is left out. This matches how decode
        // treats an absent [0].
        if (this.version != 0)
        {
            encoder.beginTag(0xa0);
            encoder.writeInt(this.version);
            encoder.endTag();
        }

        encoder.writeInteger(this.serialNumber);

        this.signature.encode(encoder);

        this.issuer.encode(encoder);

        this.validity.encode(encoder);

        this.subject.encode(encoder);

        this.subjectPublicKeyInfo.encode(encoder);

        // Optional fields are written in SEQUENCE order [1], [2], [3], and only when non-null.
        if (this.issuerUniqueId != null)
        {
            encoder.writeTagged(0x81,this.issuerUniqueId);
        }

        if (this.subjectUniqueId != null)
        {
            encoder.writeTagged(0x82,this.subjectUniqueId);
        }

        if (this.extensions != null)
        {
            encoder.beginTag(0xa3);
            CertificateExtension.encodeList(this.extensions,encoder);
            encoder.endTag();
        }

        encoder.endSequence();
    }
}
