package RenvaNo;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Azure Storage Shared Key authorization: the string to sign of a request (verb, standard headers, x-ms- headers,
// "/account/path" and the query parameters) signed by HMAC-SHA256 under the account's base64 access key.
public class SignatureBuilder {
	private static final String[] STANDARD = {"Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range"};
	private String account = "", accessKey = "", lastStringToSign = "";
	private long length = 0;

	public SignatureBuilder(Object configuration) {
	}

	public void reset() {
		account = accessKey = lastStringToSign = "";
		length = 0;
	}

	public String getLastStringToSign() {
		return lastStringToSign;
	}

	// Content-Length of the next request to sign
	public void setLength(long length) {
		this.length = length;
	}

	public void setAccountAndShare(String share, String account) {
		this.account = account;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	private static String header(Vector headers, String name) {
		for (Object o : headers)
			if (((NameValue) o).getName().equalsIgnoreCase(name))
				return ((NameValue) o).getValue().trim();
		return "";
	}

	// Adds x-ms-date to the request's headers and puts "SharedKey account:signature" into signature.
	public void build(String verb, String url, Vector params, Vector headers, ByteBuffer signature) {
		if (header(headers, "x-ms-date").isEmpty())
			headers.add(new NameValue("x-ms-date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))));
		StringBuilder s = new StringBuilder(verb);
		for (String name : STANDARD)
			s.append('\n').append(name.equals("Content-Length") ? (length > 0 ? "" + length : "") : header(headers, name));
		TreeMap<String, String> sorted = new TreeMap<>();
		for (Object o : headers)
			if (((NameValue) o).getName().toLowerCase().startsWith("x-ms-"))
				sorted.put(((NameValue) o).getName().toLowerCase(), ((NameValue) o).getValue().trim());
		for (Map.Entry<String, String> e : sorted.entrySet())
			s.append('\n').append(e.getKey()).append(':').append(e.getValue());
		s.append("\n/").append(account).append(URI.create(url).getRawPath());
		sorted.clear();
		for (Object o : params)
			sorted.merge(((NameValue) o).getName().toLowerCase(), ((NameValue) o).getValue(), (a, b) -> a + "," + b);
		for (Map.Entry<String, String> e : sorted.entrySet())
			s.append('\n').append(e.getKey()).append(':').append(e.getValue());
		lastStringToSign = s.toString();
		length = 0;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(accessKey), "HmacSHA256"));
			signature.set("SharedKey " + account + ":" + Base64.getEncoder().encodeToString(mac.doFinal(lastStringToSign.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception ex) {
			throw new CryptoException(ex, 603, "Cannot sign the request with the access key: " + CryptoException.messageOf(ex));
		}
	}
}
