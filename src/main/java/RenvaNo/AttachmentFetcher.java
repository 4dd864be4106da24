package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// Runs a request and returns the content: the body, or (with a tag) the base64 text of that XML element / JSON property.
public class AttachmentFetcher {
	public byte[] fetch(SoapRequest request, String tag) throws ServiceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.getSettings().setOutputStream(out);
		try {
			request.execute();
		} finally {
			request.close();
		}
		byte[] body = out.toByteArray();
		if (StringUtils.isNullOrEmpty(tag))
			return body;
		String text = new String(body, StandardCharsets.UTF_8).trim();
		String value = null;
		if (text.startsWith("<")) {
			XmlNavigator nav = new XmlNavigator();
			nav.setXml(text);
			nav.parse();
			value = nav.findText(tag);
		} else if (text.startsWith("{")) {
			JsonReader reader = new JsonReader();
			reader.setJson(text);
			String path = tag.startsWith("/") ? tag : "/json/" + tag;
			if (reader.has(path))
				value = reader.getString();
		}
		if (value == null)
			throw OperationErrorFactory.error("The response has no {0} content.", tag);
		return java.util.Base64.getMimeDecoder().decode(value);
	}
}
