package RenvaNo;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

// MIME message: the appended bytes are parsed, when asked for, into headers and parts (a multipart body is
// split at its boundary). A content type set here means the bytes are the body alone.
class MimeMessage {
	public boolean configuring = false;
	private final ParserCallback callback;
	private boolean validation = false;
	private String contentType = "";
	private String boundary = "";
	private String charset = "";
	private String encoding = "";
	private ByteAccumulator data = new ByteAccumulator();
	private Hashtable headers = null;
	private Vector parts = null;

	MimeMessage(Object listener, Object tag) {
		callback = listener instanceof ParserCallback ? (ParserCallback) listener : null;
	}

	// with validation, a multipart body must end with its closing boundary
	public void setValidation(boolean validation) {
		this.validation = validation;
	}

	public void setContentType(String contentType) throws CodecException {
		this.contentType = contentType;
		changed();
	}

	public void setBoundary(String boundary) throws CodecException {
		this.boundary = boundary;
		changed();
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) throws CodecException {
		this.charset = charset;
	}

	// transfer encoding of a body set with setContentType
	public void setEncoding(String encoding) throws CodecException {
		if (!configuring && !encoding.matches("(?i)|7bit|8bit|binary|base64|quoted-printable"))
			throw new CodecException(310, "Unknown transfer encoding: " + encoding);
		this.encoding = encoding;
		changed();
	}

	public void append(byte[] bytes) throws CodecException {
		data.append(bytes);
		changed();
	}

	public Vector getParts() throws CodecException {
		parse();
		return parts;
	}

	public String getHeader(String key) throws CodecException {
		parse();
		String value = (String) headers.get(key.toLowerCase());
		return value == null ? "" : value;
	}

	public void reset() throws CodecException {
		data = new ByteAccumulator();
		contentType = boundary = charset = encoding = "";
		changed();
	}

	private void changed() {
		headers = null;
		parts = null;
	}

	private void parse() throws CodecException {
		if (parts != null)
			return;
		String body = new String(data.toByteArray(), StandardCharsets.ISO_8859_1);
		Hashtable h = new Hashtable();
		if (contentType.length() == 0)
			body = readHeaders(body, h);
		else
			h.put("content-type", contentType);
		if (encoding.length() > 0)
			h.put("content-transfer-encoding", encoding);
		Vector list = new Vector();
		String type = (String) h.getOrDefault("content-type", "text/plain");
		if (type.toLowerCase().startsWith("multipart/"))
			split(body, boundary.length() > 0 ? boundary : parameter(type, "boundary"), list);
		else
			list.add(new MimePart(h, ByteCodec.toBytes(body)));
		headers = h;
		parts = list;
		if (callback != null) {
			for (int i = 0; i < list.size(); i++)
				callback.onData(i, ((MimePart) list.get(i)).getContentType(), ((MimePart) list.get(i)).body);
			callback.onEvent(list.size());
		}
	}

	static String parameter(String headerValue, String name) {
		String[] params = headerValue.split(";");
		for (int i = 1; i < params.length; i++) {
			HeaderParameter p = new HeaderParameter(params[i]);
			if (p.nameMatches(name))
				return p.getValue();
		}
		return "";
	}

	// header lines up to the blank line go into h (names lower-cased, folded lines joined); returns what follows
	private static String readHeaders(String text, Hashtable h) {
		int pos = 0;
		String last = null;
		while (pos < text.length()) {
			int eol = text.indexOf('\n', pos);
			if (eol < 0)
				eol = text.length();
			String line = text.substring(pos, eol);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			pos = Math.min(eol + 1, text.length());
			if (line.length() == 0)
				return text.substring(pos);
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
				h.put(last, h.get(last) + " " + line.trim());
			} else if (line.indexOf(':') > 0) {
				last = line.substring(0, line.indexOf(':')).trim().toLowerCase();
				h.put(last, line.substring(line.indexOf(':') + 1).trim());
			}
		}
		return "";
	}

	// the next line break before a delimiter line (the delimiter then --, white space or the line's end: RFC 2046), else -1
	private static int delimiter(String body, String delim, int from) {
		for (int i = body.indexOf("\n" + delim, from); i >= 0; i = body.indexOf("\n" + delim, i + 1)) {
			int after = i + 1 + delim.length();
			if (after >= body.length() || body.startsWith("--", after) || " \t\r\n".indexOf(body.charAt(after)) >= 0)
				return i;
		}
		return -1;
	}

	private void split(String body, String boundary, Vector list) throws CodecException {
		if (boundary.length() == 0)
			throw new CodecException(313, "Multipart message without a boundary.");
		String delim = "--" + boundary;
		int start = body.startsWith(delim) ? 0 : delimiter(body, delim, 0) + 1;
		if (start == 0 && !body.startsWith(delim))
			throw new CodecException(314, "Boundary \"" + boundary + "\" not found.");
		while (!body.startsWith(delim + "--", start)) {
			int lineEnd = body.indexOf('\n', start);
			int next = lineEnd < 0 ? -1 : delimiter(body, delim, lineEnd);
			if (next < 0) {
				if (validation)
					throw new CodecException(315, "Multipart message does not end with its closing boundary.");
				return;
			}
			String content = next > lineEnd ? body.substring(lineEnd + 1, next) : "";
			if (content.endsWith("\r"))
				content = content.substring(0, content.length() - 1);
			Hashtable h = new Hashtable();
			list.add(new MimePart(h, ByteCodec.toBytes(readHeaders(content, h))));
			start = next + 1;
		}
	}
}
