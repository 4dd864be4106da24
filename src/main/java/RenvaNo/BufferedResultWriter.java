package RenvaNo;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Base of script output writers: the output columns a request asks for (setting @columns: "name[=label][|format],...",
// "*" for all; @rawheaders), and a text buffer that flush sends to the request's output stream.
public abstract class BufferedResultWriter implements StreamingWriter {
	protected StringBuilder buffer = new StringBuilder();
	// names (and local names) of the requested columns; empty selects all
	protected Hashtable selectedColumns = new Hashtable();
	// column name -> ColumnOptions, keys in the requested order; null without a column list
	protected Hashtable columnOptions = null;
	protected boolean hasColumnList = false;
	protected boolean rawHeaders = false;

	// a Hashtable whose keys enumerate in insertion order
	static class OrderedTable extends Hashtable {
		private final Vector order = new Vector();

		@Override
		public synchronized Object put(Object key, Object value) {
			if (!containsKey(key))
				order.add(key);
			return super.put(key, value);
		}

		@Override
		public synchronized Enumeration keys() {
			return order.elements();
		}
	}

	public void begin(RequestParameters p) throws ServiceException {
		rawHeaders = "true".equalsIgnoreCase(p.getSettings().getString("@rawheaders"));
		String spec = p.getSettings().getString("@columns");
		if (StringUtils.isNullOrEmpty(spec))
			return;
		columnOptions = new OrderedTable();
		for (String c : StringUtils.split(spec, true, ",")) {
			String label = null, format = null;
			int bar = c.indexOf('|');
			if (bar >= 0) {
				format = c.substring(bar + 1).trim();
				c = c.substring(0, bar);
			}
			int eq = c.indexOf('=');
			if (eq >= 0) {
				label = c.substring(eq + 1).trim();
				c = c.substring(0, eq);
			}
			String name = c.trim();
			if (name.length() == 0)
				continue;
			columnOptions.put(name, new ColumnOptions(label, format));
			selectedColumns.put(name, name);
			selectedColumns.put(TypeHelper.parseColumn(name).name, name);
			hasColumnList |= !name.equals("*");
		}
	}

	// the requested column names, in order ("*" left out)
	protected Vector getColumnList() {
		Vector list = new Vector();
		for (Enumeration e = columnOptions.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (!name.equals("*"))
				list.add(name);
		}
		return list;
	}

	// options of a column by its name or local name
	private ColumnOptions optionsOf(String name) {
		if (columnOptions == null || !selectedColumns.containsKey(name))
			return null;
		return (ColumnOptions) columnOptions.get(selectedColumns.get(name));
	}

	protected String getColumnLabel(String name) {
		ColumnOptions o = optionsOf(name);
		return o == null ? null : o.label;
	}

	protected String getColumnFormat(String name) {
		ColumnOptions o = optionsOf(name);
		return o == null ? null : o.format;
	}

	// formats a value: "number:#,##0.00" (DecimalFormat) or "date:yyyy-MM-dd" (an ISO date or date-time); else as is
	protected String formatValue(String value, String type) {
		int colon = type.indexOf(':');
		String kind = colon < 0 ? type : type.substring(0, colon);
		String pattern = colon < 0 ? "" : type.substring(colon + 1);
		try {
			if (kind.equalsIgnoreCase("number"))
				return new DecimalFormat(pattern.length() == 0 ? "#,##0.##" : pattern).format(new BigDecimal(value.trim()));
			if (kind.equalsIgnoreCase("date")) {
				DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern.length() == 0 ? "yyyy-MM-dd" : pattern);
				return value.indexOf('T') > 0 ? LocalDateTime.parse(value.trim()).format(f) : LocalDate.parse(value.trim()).format(f);
			}
		} catch (RuntimeException e) {
			// not a value of that kind: written as is
		}
		return value;
	}

	// escapes a value for a JSON string
	protected String encode(String value) {
		return value == null ? "" : JsonBuilder.escape(value, true);
	}

	// sends the buffered text to the response
	protected void flush(RequestParameters p) throws ServiceException {
		try {
			if (p.outputStream != null) {
				p.outputStream.write(TextEncoder.getBytes(buffer.toString()));
				p.outputStream.flush();
			}
			buffer.setLength(0);
		} catch (IOException e) {
			throw new ServiceException("rsb:output", "Cannot write the output: " + e.getMessage());
		}
	}
}
