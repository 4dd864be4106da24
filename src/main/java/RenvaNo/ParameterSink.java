/*
 * Accepts named properties, attachments, typed fields, multi-value entries and a numeric status
 * with text.
 */
package RenvaNo;

public interface ParameterSink {
	void setProperty(String name, String value);

	void addAttachment(String name, String contentData, String fileName,
			byte[] data);

	void addField(String name, String value, String type, String def);

	void setStatus(int result, String value);

	void addMultiValue(String name, String[] values, String selector,
			boolean[] isIncluded);
}
