package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Base of a streaming JSON reader: it is fed tokens, member names and values (a member: handleName(name), the name's
// JSON text as token, then "{" or "[" ... "}" or "]", or the value and the token that ends it, see ParseState; an array
// item: its value alone), keeps the container stack and the current path ("/json/d/results/Title"), and writes the
// values under the output's root path to rows of the context (one row per object at the root path, array items adding
// no step).
public class TokenHandler {
	// the open containers: name and kind (2 object, 3 array; 0 when none is open)
	public static class TokenStack {
		private final Vector<String> names = new Vector<String>();
		private final Vector<Integer> types = new Vector<Integer>();

		public int depth() { return names.size(); }
		public String elementAt(int i) { return i < 0 || i >= names.size() ? "" : names.get(i); }
		public int typeAt(int i) { return i < 0 || i >= types.size() ? -1 : types.get(i); }
		public int currentType() { return types.isEmpty() ? 0 : typeAt(types.size() - 1); }
		void push(String name, int type) { names.add(name); types.add(type); }
		void pop() { if (!names.isEmpty()) { names.remove(names.size() - 1); types.remove(types.size() - 1); } }
	}

	// the rows: fields under the root path go to the context's output row
	public class RowOutput {
		private String rootPath = "/json";
		private boolean enabled = true;

		public boolean isEnabled() { return enabled; }
		public String getRootPath() { return rootPath; }
		public void setRootPath(String path) { rootPath = path; }

		public void addField(String path, String name, String value) throws ServiceException {
			if (!enabled)
				return;
			if (StringUtils.isNullOrEmpty(name))
				name = path.substring(path.lastIndexOf('/') + 1);
			context.getOutput().set(name, value);
		}
	}

	protected final RequestContext context;
	protected Exception failure;
	protected TextBuffer path = new TextBuffer();
	protected TextBuffer keyPath = new TextBuffer();
	protected TextBuffer aliasPath = new TextBuffer();
	protected TokenStack tokenStack = new TokenStack();
	protected RowOutput output = new RowOutput();
	protected Hashtable fieldMap = new Hashtable();
	protected boolean filterFields;
	protected List<String> capturePaths = new ArrayList<String>();
	protected boolean captureDisabled;
	protected String capturedValue;
	protected boolean inArray;
	protected boolean inObject;
	protected boolean elementMode;
	protected boolean expandEmptyValues;
	protected boolean matchAliasPaths;
	protected boolean arrayPending;
	protected String value;
	protected String valueName = "value";
	private String pendingName = "";

	public TokenHandler(RequestContext context) throws ServiceException {
		this.context = context;
		path.set("/json");
	}

	// the fields to read: names (paths relative to the root) mapped to themselves
	@SuppressWarnings("unchecked")
	public void setFields(ArrayList<String> fields) throws ServiceException {
		fieldMap = new Hashtable();
		for (String f : fields)
			fieldMap.put(output.getRootPath() + "/" + f, f);
		filterFields = !fieldMap.isEmpty();
	}

	// path -> output name
	public void setFieldMap(Hashtable map) throws ServiceException {
		fieldMap = map == null ? new Hashtable() : map;
		filterFields = !fieldMap.isEmpty();
	}

	public void handleName(String next) {
		pendingName = normalizeToken(next);
		path.set(pathAt(tokenStack.depth(), pendingName));
		keyPath.set(path.toString());
		aliasPath.set(pendingName);
	}

	public void handleValue(String next) {
		value = next;
		try {
			if ((path.toString() + "/").startsWith(output.getRootPath().replaceAll("/?$", "/")) && (!filterFields || fieldMap.containsKey(path.toString()))) // under the root: /json/RowLimit is not under /json/Row
				emitValue(next);
		} catch (Exception e) {
			failure = e;
		}
	}

	public void handleToken(String next) {
		String t = normalizeToken(next);
		try {
			if (t.equals("{") || t.equals("[")) {
				tokenStack.push(pendingName, t.equals("{") ? 2 : 3);
				pendingName = "";
			} else if (t.equals("}") || t.equals("]")) {
				boolean rowEnd = t.equals("}") && pathAt(tokenStack.depth(), null).equalsIgnoreCase(output.getRootPath());
				tokenStack.pop();
				pendingName = "";
				if (rowEnd)
					commitRow();
				path.set(pathAt(tokenStack.depth(), null));
			}
			inObject = tokenStack.currentType() == 2;
			inArray = tokenStack.currentType() == 3;
		} catch (Exception e) {
			failure = e;
		}
	}

	// the end of a row object
	protected void commitRow() throws ServiceException {
		context.commitRow();
	}

	protected void emitValue(String next) throws ServiceException {
		Object name = fieldMap.get(path.toString());
		output.addField(path.toString(), name == null ? null : name.toString(), next);
	}

	protected String normalizeToken(String token) {
		return token == null ? "" : token.trim();
	}

	protected boolean isContainerAt(TokenStack stack, int index) {
		int type = stack.typeAt(index);
		return type == 2 || type == 3;
	}

	// "/json" and the names of the first depth containers (array members add no step), then suffix
	protected String pathAt(int depth, String suffix) {
		StringBuilder sb = new StringBuilder("/json");
		for (int i = 0; i < depth && i < tokenStack.depth(); i++)
			if (tokenStack.elementAt(i).length() > 0)
				sb.append('/').append(tokenStack.elementAt(i));
		if (!StringUtils.isNullOrEmpty(suffix))
			sb.append('/').append(suffix);
		return sb.toString();
	}
}
