package RenvaNo;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Decodes MIME encoded words (RFC 2047, "=?charset?B|Q?text?="). Strict mode turns a malformed word into an
// error, otherwise it is kept as it is and reported; each word is read in its own charset, and raw mode hands the
// output to the callback as one byte a character.
class ProtocolEngine {
	private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");
	public boolean suppressCallbacks = false;
	private final ProtocolCallback callback;
	private boolean strict = true;
	private boolean rawMode = false;
	private int version = 4;
	private byte[] initialData = BaseCrypto.EMPTY_BYTES;
	private int flags = 0;

	ProtocolEngine(ProtocolCallback callback, Object userData) {
		this.callback = callback;
	}

	public void setStrict(boolean strict) throws CryptoException {
		this.strict = strict;
	}

	public void setRawMode(boolean rawMode) throws CryptoException {
		this.rawMode = rawMode;
	}

	public void setVersion(int version) throws CryptoException {
		this.version = version;
	}

	public void setInitialData(byte[] data) throws CryptoException {
		initialData = data;
	}

	public void setFlags(int flags) throws CryptoException {
		this.flags = flags;
	}

	public String decodeString(String value) throws CryptoException {
		if (!suppressCallbacks)
			callback.onInput(ByteCodec.toBytes(value));
		StringBuilder out = new StringBuilder();
		Matcher m = WORD.matcher(value);
		int last = 0;
		while (m.find()) {
			String between = value.substring(last, m.start());
			if (last == 0 || between.trim().length() > 0) // white space between two encoded words is dropped
				out.append(between);
			out.append(decodeWord(m.group(0), m.group(1), m.group(2), m.group(3)));
			last = m.end();
		}
		out.append(value.substring(last));
		if (!suppressCallbacks)
			callback.onOutput(ByteCodec.toBytes(out.toString(), rawMode ? "" : "UTF-8"));
		return out.toString();
	}

	private String decodeWord(String word, String charset, String encoding, String text) throws CryptoException {
		try {
			byte[] bytes;
			if (encoding.equalsIgnoreCase("B")) {
				bytes = Base64.getDecoder().decode(text);
			} else {
				java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == '=') {
						b.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
						i += 2;
					} else {
						b.write(c == '_' ? ' ' : c);
					}
				}
				bytes = b.toByteArray();
			}
			return new String(bytes, Charset.forName(charset));
		} catch (RuntimeException ex) {
			if (strict)
				throw new CryptoException(ex, 1101, "Malformed encoded word: " + word);
			if (!suppressCallbacks)
				callback.onMessage(1101, "Malformed encoded word kept as is: " + word);
			return word;
		}
	}
}
