package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Reads a JSON answer into output rows: its tokens go to a ValueTokenHandler with the members of the objects at path
// (arrays on the way are walked item by item, as in /json/d/results) as fields; each such object becomes the context's
// output row (scalar members as text, others but __metadata as their JSON), then the handler's onRow runs (it
// writes/commits the row); without a handler the row is committed.
public class JsonResponseParser {
	protected final RequestContext context;
	protected ServiceHandler handler;
	protected boolean strict;
	protected String nextLinkPath, nextLink;

	public JsonResponseParser(RequestContext context) {
		this.context = context;
	}

	public void setHandler(ServiceHandler handler) {
		this.handler = handler;
	}

	// strict: a missing path is an error; else it gives no rows
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setNextLinkPath(String path) {
		nextLinkPath = path;
	}

	// the value at the next link path of the last answer, or null
	public String getNextLink() {
		return nextLink;
	}

	// returns the number of rows
	public int parse(String json, String path) throws ServiceException {
		JsonReader reader = new JsonReader();
		reader.setJson(json);
		reader.parse();
		ResponseDocument.Node root = reader.root;
		nextLink = null;
		if (nextLinkPath != null) {
			List<ResponseDocument.Node> link = select(root, nextLinkPath);
			if (!link.isEmpty() && !isNull(link.get(0)))
				nextLink = link.get(0).value;
		}
		List<ResponseDocument.Node> nodes = select(root, path);
		if (nodes.isEmpty() && strict)
			throw OperationErrorFactory.error("No {0} in the response.", path);
		Hashtable fields = new Hashtable();
		for (ResponseDocument.Node node : nodes)
			for (ResponseDocument.Node row : node.array ? node.children : List.of(node))
				for (ResponseDocument.Node c : row.children)
					if (!row.array && !c.name.equals("__metadata"))
						fields.put(path + "/" + c.name, c.name);
		int[] rows = {0};
		ValueTokenHandler tokens = new ValueTokenHandler(context) {
			@Override
			protected void commitRow() throws ServiceException {
				if (handler != null)
					handler.onRow(context);
				else
					context.commitRow();
				rows[0]++;
			}
		};
		tokens.output.setRootPath(path);
		tokens.setFieldMap(fields);
		walk(root, false, tokens);
		if (tokens.failure instanceof ServiceException)
			throw (ServiceException) tokens.failure;
		if (tokens.failure != null)
			throw (RuntimeException) tokens.failure;
		return rows[0];
	}

	// a node's tokens: a member's name and its JSON text, then "{" or "[", the children and "}" or "]", or the value and
	// the token that ends it ("\"" after a string, else "")
	private static void walk(ResponseDocument.Node node, boolean member, TokenHandler tokens) {
		if (member) {
			tokens.handleName(node.name);
			tokens.handleToken(ParseState.quote(node.name));
		}
		if (node.array || !node.quoted && node.value.startsWith("{")) {
			tokens.handleToken(node.array ? "[" : "{");
			for (ResponseDocument.Node c : node.children)
				walk(c, !node.array, tokens);
			tokens.handleToken(node.array ? "]" : "}");
		} else {
			tokens.handleValue(isNull(node) ? null : node.value);
			tokens.handleToken(node.quoted ? "\"" : "");
		}
	}

	private static boolean isNull(ResponseDocument.Node node) {
		return !node.quoted && node.value.equals("null");
	}

	// the nodes at path ("/json/d/results/Name", names ignoring case, "[n]" 1-based items); arrays on the way are walked
	static List<ResponseDocument.Node> select(ResponseDocument.Node root, String path) {
		List<ResponseDocument.Node> nodes = new ArrayList<ResponseDocument.Node>();
		nodes.add(root);
		boolean first = true;
		for (String part : path.split("/")) {
			if (part.isEmpty())
				continue;
			if (first && part.equalsIgnoreCase(root.name)) {
				first = false;
				continue;
			}
			first = false;
			List<ResponseDocument.Node> next = new ArrayList<ResponseDocument.Node>();
			for (ResponseDocument.Node n : nodes) {
				if (part.startsWith("[") && part.endsWith("]")) {
					int i = Integer.parseInt(part.substring(1, part.length() - 1)) - 1;
					if (i >= 0 && i < n.children.size())
						next.add(n.children.get(i));
					continue;
				}
				for (ResponseDocument.Node item : n.array ? n.children : List.of(n))
					for (ResponseDocument.Node c : item.children)
						if (c.name.equalsIgnoreCase(part))
							next.add(c);
			}
			nodes = next;
		}
		return nodes;
	}
}
