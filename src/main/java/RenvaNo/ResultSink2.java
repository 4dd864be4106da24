/*
 * Declares thirteen callbacks for receiving items, named values, records, warnings, details,
 * names, groups, binary records, labels, key/value pairs and blocks, each with its own set of
 * arguments.
 */
package RenvaNo;

public interface ResultSink2 {
	public void handle(int itemType, String itemValue);

	public void onNamedValue(String namespaceUri, int dimension, String metadataName);

	public void onRecord(String itemName, String itemClass, boolean writeInOrder, long trackingPointer, String open, boolean addDeleteMarker);

	public void onWarning(int paramIndex, String resourceUrl);

	public void onDetail(int paramIndex, String argument, String resourceUrl);

	public void onDetailed(int resource, String eventCode, String actorHost, String sourceName);

	public void onIndexDetail(int errorCode, String errorLine, String errorMessage);

	public void onNames(String[] names);

	public void onGroup(String groupName, String groupLabel, String groupType, String[] groupEntries, boolean isCompact);

	/**
	 * addEnd and truncated are arrays, so an implementer can set their elements and the caller
	 * sees the change through the same array.
	 */
	public void onBinaryRecord(byte[] source, String open, String dbName, String readTable, String contentType, String writeTable, boolean addEnd[]);

	public void onLabel(String label);

	public void onKeyValue(int key, String valueType, String rowName);

	public void onBlock(int pageSize, String headerType, String bodyType, long bodyLimit, int pageLimit, byte[] body, boolean[] truncated);
}
