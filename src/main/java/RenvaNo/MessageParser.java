package RenvaNo;

import java.io.UnsupportedEncodingException;

/**
 * Parses MIME message data and forwards the parser's callbacks to an optional {@link DataListener}.
 */
public class MessageParser implements ParserCallback {

    private MimeMessage message = null;
    private DataListener listener = null;

    public MessageParser() {
        this(null);
    }

    /**
     * @param listener the DataListener event handler.
     */
    public MessageParser(DataListener listener) {
        this(listener, null);
    }

    /**
     * When no tag is given, the parser itself is passed as the message's tag.
     */
    public MessageParser(DataListener listener, Object tag) {
        this.listener = listener;

        try {
            message = new MimeMessage(this, tag == null ? this : tag);

            // The configuring flag is raised only while defaults are applied. It is lowered after
            // the catch, so it is cleared even when a setter throws and the remaining setters are
            // skipped.
            message.configuring = true;
            message.setValidation(false);
            message.setContentType("");
            message.setBoundary("");
            message.setCharset("");
            message.setEncoding("");
        } catch (CodecException ex) {
            // configuration errors are ignored
        }
        message.configuring = false;

    }

    /**
     * Appends the next chunk of message data to the parser.
     *
     * @param value the next chunk of characters to append to the parser.
     */
    public void appendData(String value) {
        try {
            // Text is turned into bytes with the message's charset as it stands at each call.
            message.append(ByteCodec.toBytes(value, message.getCharset()));
        } catch (CodecException ex) {
            // Checked codec failures are rethrown unchecked, so the public methods declare no
            // checked exceptions.
            throw new MimeRuntimeException(ex);
        }
    }

    /**
     * @param value the new encoding.
     */
    public void setEncoding(String value) {
        try {
            message.setEncoding(value);
        } catch (CodecException ex) {
            throw new MimeRuntimeException(ex);
        }
    }

    /**
     * @return the number of parts.
     */
    public int getPartCount() {
        return message.getParts().size();
    }

    /**
     * @param part the zero-based index of the part to query.
     */
    public String getPartContentType(int part) {
        return ((MimePart) message.getParts().get(part)).getContentType();
    }

    /**
     * Returns the decoded content of a part as a <code>String</code>, using the message's charset when one is set.
     *
     * @param part the zero-based index of the part.
     * @return the decoded payload.
     */
    public String getPartDecodedString(int part) {

        String charset = message.getCharset();

        try {
            // Charset precedence is the message charset, then the charset parameter of the part's
            // Content-Type, then the platform default when both are empty.
            if ("".equals(charset)) // the part's own charset
                charset = MimeMessage.parameter(((MimePart) message.getParts().get(part)).getContentType(), "charset");
            byte[] decodedBytes = ((MimePart) message.getParts().get(part)).getDecodedBytes();
            return ( !"".equals(charset) ) ? new String(decodedBytes, charset) : new String(decodedBytes);

        } catch (CodecException ex) {
            throw new MimeRuntimeException(ex);
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset name is reported as a codec failure that names the charset.
            throw new MimeRuntimeException(new CodecException("Cannot get Parts_DecodedString as String using charset '" + charset + "'. " + ex.getMessage()));
        }

    }

    /**
     * @param part the zero-based index of the part to query.
     */
    public String getPartTransferEncoding(int part) {
        return ((MimePart) message.getParts().get(part)).getTransferEncoding();
    }

    /**
     * Get the message header value for the specified key.
     *
     * @param key the header key to query.
     */
    public String getHeader(String key) {
        try {
            return message.getHeader(key);
        } catch (CodecException ex) {
            throw new MimeRuntimeException(ex);
        }
    }

    /**
     * Clears the parser for the next message.
     */
    public void reset() {
        try {
            message.reset();
        } catch (CodecException e) {
            throw new MimeRuntimeException(e);
        }
    }

    // ParserCallback implementation.
    @Override
    public void onData(int option, String newDataString, byte[] newDataBytes) {
        // Without a listener, parser callbacks are dropped.
        if (listener != null) {
            listener.onData(option, newDataString, newDataBytes);
        }
    }

    @Override
    public void onEvent(int optionValue) {

        if (listener != null) {
            listener.onEvent(optionValue);
        }
    }

}
