/*
 * Opens a DER sequence and reads its content bytes. Only when more children remain does it decode
 * a nested message. It then closes the sequence.
 */
package RenvaNo;

class MessageFieldHolder {
	public byte[] bytes = BaseCrypto.DEFAULT_BYTES;

	public NestedMessage subMessage = null;

	public void readFrom(AsnDerParser parser) {
		parser.beginSequence();
		this.bytes = parser.readContent();
		if (parser.hasMoreChildren()) {
			this.subMessage = new NestedMessage();
			this.subMessage.decode(parser);
		}
		parser.endSequence();
	}
}
