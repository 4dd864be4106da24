/*
 * Streams records to the response as an HTML table. The first writeRecord call writes the page
 * head, opens the table and builds a header row. That header pass also fixes the ordered field
 * list, selectedFields, which every later data row reuses. Each record then becomes one row, and
 * the buffer is flushed to the output stream after every record, so the page goes out
 * incrementally. begin must run first: it sets the text/html content type and reads the option
 * that hides rss-prefixed columns.
 */
package RenvaNo;

import java.util.Vector;

public class HtmlTableRenderer extends BufferedResultWriter {
	private boolean tableOpened = false;
	private boolean skipRss = false;
	private boolean htmlStarted = false;
	private Vector selectedFields = null;
	private Vector columns = null;

	private StringBuffer sbResult = new StringBuffer();

	/**
	 * The header pass is the only place that fills selectedFields. The column list comes from the
	 * configured list if there is one, otherwise from the first record's attribute names. Later
	 * records with extra attributes get no extra cells.
	 */
	private String buildHeaderRow(AbstractAttributeStore record) throws ServiceException {
		StringBuilder sbRow = new StringBuilder();
		sbRow.append("<tr>");
		if (hasColumnList) {
			columns = getColumnList();
		} else {
			columns = record.getAttributeNames(null, false);
		}

		for (int i = 0; i < columns.size(); i++) {
			String field = (String) columns.elementAt(i);
			QualifiedName col = TypeHelper.parseColumn(field);
			// Columns that cannot be parsed are dropped, and so are rss-prefixed columns when
			// skipRss is set.
			if (col == null || (col.prefix != null && col.prefix.equals("rss") && skipRss)) {
				continue;
			}

			// An empty selection, or one that contains "*", keeps every column. Otherwise only
			// columns named in the selection are kept.
			if (selectedColumns.size() > 0 && !selectedColumns.containsKey(col.name) && !selectedColumns.containsKey("*")) {
				continue;
			}

			selectedFields.add(field);
			appendHeaderCell(sbRow, col);
		}

		sbRow.append("</tr>\n");

		return sbRow.toString();
	}

	/**
	 * Unless raw headers are requested, the configured label is shown in place of the column name.
	 * An empty label falls back to the name.
	 */
	private void appendHeaderCell(StringBuilder sbRow, QualifiedName col) {
		String fieldName = col.name;
		if (!rawHeaders) {
			fieldName = StringUtils.defaultIfEmpty(getColumnLabel(col.name), fieldName);
		}

		sbRow.append("<th>").append(StringUtils.htmlEncode(fieldName)).append("</th>");
	}

	private String buildDataRow(AbstractAttributeStore record) throws ServiceException {
		StringBuilder sbRow = new StringBuilder();
		sbRow.append("<tr>");
		// Cells follow the selectedFields order, so each value lines up under its header. The null
		// check keeps the loop from running before a header exists.
		for (int i = 0; (selectedFields != null && i < selectedFields.size()); i++) {
			String cellValue = formatCell(record, (String) selectedFields.elementAt(i));

			sbRow.append("<td>").append(StringUtils.htmlEncode(cellValue)).append("</td>");
		}

		sbRow.append("</tr>\n");
		return sbRow.toString();
	}

	/**
	 * The record's values for the column are joined first. The column format is applied only when
	 * both the format and the joined text are non-empty.
	 */
	private String formatCell(AbstractAttributeStore record, String columnName) throws ServiceException {
		String type = getColumnFormat(columnName);

		Vector values = record.getValues(columnName, true);

		String cellValue = joinValues(values);

		if (!TypeHelper.isEmpty(type) && !TypeHelper.isEmpty(cellValue)) {
			cellValue = formatValue(cellValue, type);
		}
		return cellValue;
	}

	/**
	 * Write standard HTML header.
	 */
	private void writeHtmlHead(RequestParameters p) {
		boolean showDefStyle = true;

		sbResult.append("<html>\n");
		sbResult.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");

		// The profile's htmlcsssheet value replaces the built-in style with a stylesheet link. Any
		// error while reading the profile is ignored, and the default style is used instead.
		if (p != null) {
			AbstractAttributeStore profileRS = p.getItem("_profile");

			if (profileRS != null) {
				try {
					String cssURL = TypeHelper.normalizeValue(profileRS.getValue("htmlcsssheet"));

					if (cssURL != null) {
						showDefStyle = false;
						sbResult.append("<link href=\"" + cssURL + "\" rel=\"stylesheet\" type=\"text/css\"></link>");
					}
				} catch (Exception e) {
				}
			}
		}

		if (showDefStyle) {
			sbResult.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
		}

		sbResult.append("</head>\n");

		sbResult.append("<body>\n");
	}

	@Override
	public void writeRecord(RequestParameters p, AbstractAttributeStore record) throws ServiceException {
		if (!htmlStarted) {
			writeHtmlHead(p);
			htmlStarted = true;
		}

		if (!tableOpened) {
			// table opens
			sbResult.append("<table>");
			tableOpened = true;
		}

		// selectedFields is still null only on the first record, so the header row is written
		// once.
		if (selectedFields == null) {
			selectedFields = new Vector();
			sbResult.append(this.buildHeaderRow(record));
		}

		sbResult.append(this.buildDataRow(record));

		flushBuffer(p);
	}

	/**
	 * Flush the write buffer to the reply output stream.
	 */
	protected void flushBuffer(RequestParameters p) throws ServiceException {
		try {
			byte[] rs = TextEncoder.getBytes(sbResult.toString());

			// With no output stream the encoded text is not written, but the buffer is still
			// cleared below. Clearing it keeps the next record's flush from repeating what was
			// already processed.
			if (p.outputStream != null) {
				p.outputStream.write(rs);
				p.outputStream.flush();
			}

			sbResult = new StringBuffer();
		} catch (Exception e) {
			throw new ServiceException("rsb:html_repsonse", "Unable to write HTML to the response.The write failed because of the following error." + ErrorTranslator.describe(e));
		}
	}


	/**
	 * A null or empty vector gives "". A single value is only normalized. Several values are
	 * joined with commas, each passed through TypeHelper.escape with ',' and '/', so the commas
	 * that separate values can be told apart from commas inside a value.
	 */
	private String joinValues(Vector keys) {
		String cellValue = "";
		if (keys != null) {
			if (keys.size() == 1) {
				cellValue = TypeHelper.normalizeValue((String) keys.elementAt(0));
			} else {
				for (int i = 0; i < keys.size(); i++) {
					if (i != 0) {
						cellValue = cellValue + ',';
					}

					cellValue = cellValue + TypeHelper.escape((String) keys.elementAt(i), new char[]{','}, '/');
				}
			}
		}
		return cellValue;
	}

	@Override
	public void begin(RequestParameters req) throws ServiceException {
		super.begin(req);

		// The Content-Type is set only when the request carries a header store.
		if (req.getItemStore("_httpheaders") != null) {
			req.getItemStore("_httpheaders")
					.setValue("Content-Type", "text/html");
		}

		if (TypeHelper.hasOption("ex_non_rss", req.options)) {
			skipRss = true;
		}
	}
}
