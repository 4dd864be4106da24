/*
 * Writes records as JSONP: a callback wrapping {"data":[ ... ] with one array of quoted, encoded
 * values per record. begin must run first, because it validates the callback and writes the
 * opening text. Each record is flushed as soon as it is written.
 */
package RenvaNo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RecordWriter2 extends BufferedResultWriter implements StreamingWriter {

	public AbstractAttributeStore profile = null;
	private boolean includeAll = false;
	private Vector arrColumns = new Vector();
	private Hashtable htColumnLabels = new Hashtable();
	private boolean isFirst = true;

	@Override
	public void writeRecord(RequestParameters req, AbstractAttributeStore row) throws ServiceException {
		// Records after the first are separated by commas. For example, rows (1,2) and (3,4) give
		// ["1","2"],["3","4"].
		if (!isFirst) {
			buffer.append(",");
		}

		buffer.append("[");
		// When "*" was requested, attribute names not yet seen are appended as each row arrives. A
		// column first seen on a later row is therefore absent from earlier rows.
		if (includeAll) {
			Vector newColumn = row.getAttributeNames( null, false );
			for( int i = 0; i < newColumn.size(); i++ ){
				if( !arrColumns.contains( newColumn.get( i ))){
					arrColumns.add( newColumn.get( i ));
				}
			}
		}

		boolean isFirstRow = true;
		for (int i = 0; i < arrColumns.size(); i++) {
			// An empty selection, or one containing "*", keeps every column.
			if (selectedColumns.size() > 0 && !selectedColumns.containsKey(arrColumns.get(i)) && !selectedColumns.containsKey("*")) {
				continue;
			}

			if (!isFirstRow) {
				buffer.append(",");
			} else {
				isFirstRow = false;
			}

			buffer.append("\"");
			buffer.append(encode(row.getValue((String) arrColumns.get(i))));
			buffer.append("\"");
		}

		buffer.append("]");
		isFirst = false;

		flush(req);
	}

	@Override
	public void begin(RequestParameters p) throws ServiceException {
		// The jsonp setting is set before super.begin runs.
		p.getSettings()
				.setValue("jsonp", "true");
		super.begin(p);

		this.collectColumns();

		String callback = p.options.callback;
		// The callback is checked before anything is buffered, so a bad name stops the output
		// before it starts.
		if (callback != null && !isCallbackName(callback)) {
			throw new ServiceException(StringUtils.nameOf(this), "The callback name may only contain letters, digits, '_', '$' and '.'.");
		}

		if (callback != null) {
			buffer.append(callback);
		}
		buffer.append("({\"data\":[");
	}

	/**
	 * Accepts Unicode letters and digits plus '_', '$' and '.'. An empty string passes. For
	 * example, "cb.done$1" passes and "a-b" fails.
	 */
	private static boolean isCallbackName(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
				return false;
			}
		}
		return true;
	}

	private void collectColumns() {
		if (columnOptions == null) {
			return;
		}

		// Hashtable key order is unspecified, so the order of explicit columns is not the order in
		// which they were configured.
		Enumeration colKeys = columnOptions.keys();
		while (colKeys.hasMoreElements()) {
			String columnName = colKeys.nextElement().toString();
			if (columnName.equals("*")) {
				includeAll = true;
				continue;
			}

			arrColumns.add(columnName);
			ColumnOptions colOptions = (ColumnOptions) columnOptions.get(columnName);

			if (!StringUtils.isNullOrEmpty(colOptions.label)) {
				htColumnLabels.put(columnName, colOptions.label);
			}

		}
	}
}
