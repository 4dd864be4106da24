/*
 * Plain mutable pair of a string key and an untyped value.
 */
package RenvaNo;

final class NameValuePair {
	public String key;
	public Object value;
}
