/*
 * Decodes one OCSP single response from DER. It reads a sequence of the certificate ID, the status
 * choice and the thisUpdate time, then two optional tagged parts, and stores each in a public
 * field.
 */
package RenvaNo;

import java.util.Vector;

class OcspSingleResponse
{
	public OcspSingleResponse()
	{
		// status keeps its default 0 until parse sets it.
		responseData = new CertId();
		thisUpdate = "";
		statusDetail = null;
		extensions = null;
		revokedInfo = null;
	}

	public void parse(AsnDerParser parser)
	{
		parser.beginSequence();
		responseData.parse(parser);
		int tag = parser.getTag();
		// CertStatus choice: [0] good, [1] revoked, [2] unknown
		if(tag == 128)
		{
			parser.expectTag(tag);
			parser.endElement();
			status = 0;
		}
		else if(tag == 161)
		{
			status = 1;
			revokedInfo = new RevokedInfo();
			revokedInfo.parse(parser, tag);
		}
		else if(tag == 130)
		{
			parser.expectTag(tag);
			parser.endElement();
			status = 2;
		}
		else
			throw new CryptoException(446, (new StringBuilder()).append("Unsupported CertStatus type ").append(tag).toString());
		thisUpdate = parser.readGeneralizedTime();
		if(parser.hasMoreChildren())
		{
			// Without [0], this tag is checked directly for [1]. After [0] with no children left,
			// tag stays 160, so extensions are skipped.
			tag = parser.getTag();
			if(tag == 160)
			{
				parser.expectTag(tag);
				statusDetail = parser.readGeneralizedTime();
				parser.endElement();
			}
			if(parser.hasMoreChildren())
				tag = parser.getTag();
			if(tag == 161)
			{
				parser.expectTag(tag);
				extensions = new Vector<Extension>();
				Extension.parse(parser, extensions);
				parser.endElement();
			}
		}
		parser.endSequence();
	}

	public CertId responseData;
	public int status;
	public String thisUpdate;
	public String statusDetail;
	public Vector<Extension> extensions;
	public RevokedInfo revokedInfo;
}
