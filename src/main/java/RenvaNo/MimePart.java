package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Hashtable;

// One part of a MIME message: its headers (lower-case names) and its body as transferred.
class MimePart {
	private final Hashtable headers;
	final byte[] body;

	MimePart(Hashtable headers, byte[] body) {
		this.headers = headers;
		this.body = body;
	}

	public String getContentType() {
		String type = (String) headers.get("content-type");
		return type == null ? "text/plain" : type;
	}

	public String getTransferEncoding() {
		String enc = (String) headers.get("content-transfer-encoding");
		return enc == null ? "" : enc;
	}

	// the body with its transfer encoding (base64, quoted-printable) undone
	public byte[] getDecodedBytes() throws CodecException {
		String enc = getTransferEncoding().trim().toLowerCase();
		if (enc.equals("base64")) {
			try {
				return Base64.getMimeDecoder().decode(body);
			} catch (IllegalArgumentException ex) {
				throw new CodecException(311, "Invalid base64 data: " + ex.getMessage());
			}
		}
		if (!enc.equals("quoted-printable"))
			return body;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < body.length; i++) {
			if (body[i] != '=') {
				out.write(body[i]);
			} else if (i + 1 < body.length && (body[i + 1] == '\r' || body[i + 1] == '\n')) {
				i += (body[i + 1] == '\r' && i + 2 < body.length && body[i + 2] == '\n') ? 2 : 1; // soft line break
			} else {
				int hi = i + 2 < body.length ? Character.digit(body[i + 1], 16) : -1;
				int lo = hi < 0 ? -1 : Character.digit(body[i + 2], 16);
				if (lo < 0)
					throw new CodecException(312, "Invalid quoted-printable data at offset " + i + ".");
				out.write(hi * 16 + lo);
				i += 2;
			}
		}
		return out.toByteArray();
	}
}
