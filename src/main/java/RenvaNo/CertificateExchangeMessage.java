/*
 * Builds the XML bodies of an EDIINT certificate exchange request or response from a partner name,
 * a list of entries and an enabled flag. Both builders write the same header and
 * TradingPartnerInfo block, then append each entry's own XML, passing the enabled flag to every
 * entry. The request id and timestamp are created lazily on first use and then kept. A request and
 * a response built from one instance therefore carry the same id and the same origination time.
 */
package RenvaNo;

import java.util.Vector;

/**
 * Builds EDIINT certificate exchange request and response messages.
 */
class CertificateExchangeMessage {
	/**
	 * Stays empty until getRequestId first runs; the length check there treats empty as unset.
	 */
	private ByteBuffer requestId = new ByteBuffer();
	private ByteBuffer partnerName = new ByteBuffer();
	private ByteBuffer timestamp = new ByteBuffer();
	/**
	 * Every element must be a CertificateEntry, because both builders cast each one. Callers fill
	 * it through getEntries, which hands out this same list.
	 */
	private Vector entries = new Vector();

	private boolean enabled = true;

	/**
	 * Public Property Setters/Getters
	 */
	public String getRequestId() {
		// The generated id is stored, so later calls and both builders return the same value.
		if (requestId.length() == 0)
			requestId.set(newRequestId());
		return requestId.get();
	}

	public Vector getEntries() {
		return entries;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName.set(partnerName);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * This method creates the certificate exchange request message.
	 * 
	 * @return Returns a message string.
	 * @throws CryptoException 
	 */
	public String buildRequestXml() throws  CryptoException {
		StringBuffer xml = new StringBuffer();

		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>\r\n");
		xml.append("<EDIINTCertificateExchangeRequest\r\n");
		xml.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"" + "\r\n");
		xml.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"" + "\r\n");
		xml.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\r\n");
		xml.append("   requestId=\"" + getRequestId() + "\">" + "\r\n");

		xml.append("  <TradingPartnerInfo>" + "\r\n");
		xml.append("    <Name qualifier=\"AS2\">" + partnerName.get() + "</Name>" + "\r\n");
		xml.append("    <MessageOriginated>" + "\r\n");
		xml.append("      " + getTimestamp() + "\r\n");
		xml.append("    </MessageOriginated>" + "\r\n");
		xml.append("  </TradingPartnerInfo>" + "\r\n");

		for (int i = 0; i < entries.size(); ++i)
			xml.append(((CertificateEntry) entries.get(i)).toRequestXml(enabled));
		// The request ends without a trailing CRLF, unlike the response.
		xml.append("</EDIINTCertificateExchangeRequest>");

		return xml.toString();
	}

	/**
	 * This method creates the certificate exchange response message.
	 * 
	 * @return Returns a response message string.
	 * @throws CryptoException 
	 */
	public String buildResponseXml() throws  CryptoException {
		StringBuffer xml = new StringBuffer();

		xml.append("<?xml version=\"1.0\"?>\r\n");
		xml.append("<EDIINTCertificateExchangeResponse" + "\r\n");
		xml.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"" + "\r\n");
		xml.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"" + "\r\n");
		xml.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\r\n");
		xml.append("   requestId=\"" + getRequestId() + "\">" + "\r\n");

		xml.append("  <TradingPartnerInfo>" + "\r\n");
		xml.append("    <Name qualifier=\"AS2\">" + partnerName.get() + "</Name>" + "\r\n");
		xml.append("    <MessageOriginated>" + "\r\n");
		xml.append("      " + getTimestamp() + "\r\n");
		xml.append("    </MessageOriginated>" + "\r\n");
		xml.append("  </TradingPartnerInfo>" + "\r\n");

		for (int i = 0; i < entries.size(); ++i)
			xml.append(((CertificateEntry) entries.get(i)).toResponseXml(enabled));
		xml.append("</EDIINTCertificateExchangeResponse>\r\n");

		return xml.toString();
	}

	/**
	 * Returns the timestamp, creating it on first use.
	 * 
	 * @return Returns the timestamp string.
	 */
	private String getTimestamp() {
		// Only the first call reads the clock. The pattern gives date and time to the second, and
		// the DateTime offset string is appended directly after the seconds.
		if (timestamp.length() == 0) {
			DateTime now = new DateTime();
			String ts = now.format("yyyy-MM-dd'T'HH:mm:ss");
			ts += now.getTimeZoneOffset();
			timestamp.set(ts);
		}
		return timestamp.get();
	}

	public static String newRequestId() {
		return ByteCodec.newId();
	}
}
