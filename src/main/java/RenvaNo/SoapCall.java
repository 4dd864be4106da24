package RenvaNo;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// One SOAP call of a SharePoint web service ({siteurl}/_vti_bin/{service}.asmx) made by the sps* operations, sent by a SharePointConnection3 configured from the inputs.
public class SoapCall {
	// params are name/value pairs; a value starting with '<' is sent as XML, others are escaped; null values are left out.
	// The call goes through a SharePointConnection3 configured from the inputs (siteurl, user, password, authscheme...).
	public static Element call(RequestContext ctx, String service, String method, String... params) throws ServiceException {
		return call(connect(ctx), service, method, params);
	}

	// the call through a given connection (whose response, such as its cookie, the caller reads after)
	public static Element call(SharePointConnection3 conn, String service, String method, String... params) throws ServiceException {
		conn.beginRequest();
		conn.beginSoapRequest(method, new TextBuffer());
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] == null)
				continue;
			if (params[i + 1].startsWith("<"))
				conn.addSoapXmlParam(params[i], params[i + 1]);
			else
				conn.addSoapParam(params[i], params[i + 1]);
		}
		Element root = conn.post(conn.getSiteUrl() + "_vti_bin/" + service + ".asmx");
		Element result = first(root, method + "Result");
		return result != null ? result : first(root, method + "Response");
	}

	static SharePointConnection3 connect(RequestContext ctx) throws ServiceException {
		SharePointConnection3 conn = new SharePointConnection3(ctx);
		SharePointHelper.configureConnection(ctx, conn);
		return conn;
	}

	public static Element first(Element parent, String localName) {
		List<Element> all = all(parent, localName);
		return all.isEmpty() ? null : all.get(0);
	}

	// the descendants with this local name, in document order
	public static List<Element> all(Element parent, String localName) {
		return parent == null ? new ArrayList<Element>() : XmlNavigator.findAll(parent, localName);
	}

	public static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	// copies the attributes of e (without an "ows_" prefix) to the output row and sends it
	public static void emit(RequestContext ctx, Element e) throws ServiceException {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String name = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
			if (name.startsWith("ows_"))
				name = name.substring(4);
			if (!name.equals("xmlns") && a.getNodeName().indexOf("xmlns") != 0)
				ctx.setOutput(name, a.getNodeValue());
		}
		ctx.commitRow();
	}

	public static void emitAll(RequestContext ctx, Element parent, String localName) throws ServiceException {
		for (Element e : all(parent, localName))
			emit(ctx, e);
	}

	// the items of the write: a batch's (ListItemBatchWriter.writeBatches: itemcount, item i's values at index i), else one
	public static int itemCount(RequestContext ctx) throws ServiceException {
		return Math.max(1, StringUtils.parseInt(ctx.getInput("itemcount"), 0));
	}

	// the Success output of a procedure
	public static void success(RequestContext ctx, boolean ok) throws ServiceException {
		ctx.setOutput("Success", ok ? "true" : "false");
		ctx.commitRow();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
