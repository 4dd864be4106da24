package RenvaNo;

import java.io.IOException;
import java.io.Writer;

// Base of writers that format result rows as XML text: rows are formatted into output, which flush hands to the
// writer; end closes the document element.
public abstract class OutputFormatter {
	protected StringBuilder output = new StringBuilder();
	protected String elementName = "results";
	protected String schemaName = "";
	protected String namespace = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	protected String indent = "  ";
	protected String innerIndent = "    ";
	protected BaseList columns = new BaseList(); // of OutputColumn; none means all
	private Writer writer = null;
	private boolean started = false;

	public abstract void writeRow(RequestParameters c, AbstractAttributeStore row) throws ServiceException;

	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	public String getNamespace() {
		return namespace;
	}

	protected boolean includesAll(BaseList columns) {
		for (int i = 0; i < columns.size(); i++)
			if ("*".equals(((OutputColumn) columns.items.get(i)).columnName))
				return true;
		return columns.isEmpty();
	}

	protected void flush(RequestParameters c) throws ServiceException {
		started |= output.length() > 0;
		try {
			writer.write(output.toString());
			writer.flush();
		} catch (IOException ex) {
			throw new ServiceException("rsb:output", "Cannot write the output: " + ex.getMessage());
		}
		output.setLength(0);
	}

	public void end(RequestParameters c) throws ServiceException {
		if (started || output.length() > 0)
			output.append("</" + elementName + ">\r\n");
		flush(c);
	}
}
