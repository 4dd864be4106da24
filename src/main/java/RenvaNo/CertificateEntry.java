package RenvaNo;

// One certificate of an EDIINT certificate exchange: the certificate (issuer, serial), its usage, content id and the
// URL to answer to.
class CertificateEntry {
	private final String issuerName;
	private final String serialNumber;
	private final String usage;
	private final String contentId;
	private final String responseUrl;

	CertificateEntry(String issuerName, String serialNumber, String usage, String contentId, String responseUrl) {
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
		this.usage = usage;
		this.contentId = contentId;
		this.responseUrl = responseUrl;
	}

	private String reference() {
		return "    <CertificateReference>\r\n"
				+ "      <ds:X509IssuerName>" + ByteCodec.encode(issuerName) + "</ds:X509IssuerName>\r\n"
				+ "      <ds:X509SerialNumber>" + ByteCodec.encode(serialNumber) + "</ds:X509SerialNumber>\r\n"
				+ "    </CertificateReference>\r\n";
	}

	// with answer, the partner is asked to respond at the response URL
	public String toRequestXml(boolean answer) {
		return "  <TrustRequest>\r\n"
				+ "    <CertUsage>" + ByteCodec.encode(usage) + "</CertUsage>\r\n"
				+ (answer ? "    <ResponseURL>" + ByteCodec.encode(responseUrl) + "</ResponseURL>\r\n" : "")
				+ reference()
				+ "    <CertificateContentID>" + ByteCodec.encode(contentId) + "</CertificateContentID>\r\n"
				+ "  </TrustRequest>\r\n";
	}

	public String toResponseXml(boolean accepted) {
		return "  <TrustResponse>\r\n" + reference()
				+ "    <CertStatus>" + (accepted ? "Accepted" : "Rejected") + "</CertStatus>\r\n"
				+ "  </TrustResponse>\r\n";
	}
}
