package RenvaNo;

// Header part of a composite codec; also read whole from a DER parser (ExtendedCertificateInfo in ProtocolState).
class HeaderCodec extends Codec {
	public void decode(AsnDerParser parser) {
		mode = parser.getTag();
		value = parser.readContent();
		complete = true;
	}
}
