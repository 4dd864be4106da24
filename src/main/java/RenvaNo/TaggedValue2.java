/*
 * Decodes a DER value into raw bytes when its tag is 128; any other tag is decoded as a nested
 * structure.
 */
package RenvaNo;

class TaggedValue2 {
	public AsnStructure structValue = null;
	public byte[] rawValue = null;

	public void decode(AsnDerParser parser) {
		int tag = parser.readTag();

		if (tag == 128) {
			byte[] dn = parser.readBytes();
			rawValue = dn;
		} else {
			structValue = new AsnStructure();
			structValue.decode(parser);
		}
	}
}
