/*
 * Reads a DER sequence into a header section, a data block and a bit string, keeping raw copies of
 * the whole sequence and of the header.
 */
package RenvaNo;

class SnapshotState
{
	public void readFrom(AsnDerParser parser)
	{
		// The raw captures must nest in this order. The outer capture spans the whole sequence and
		// ends in valueBytes, while the inner one spans only the header and ends in tailBytes.
		parser.beginRawData2();
		parser.beginSequence();

			parser.beginRawData2();
			this.headerBlock.read(parser);
			this.tailBytes = parser.endRawData();

			this.mapBlock.read(parser);
			this.keyBytes = parser.readBitString();

		parser.endSequence();
		this.valueBytes = parser.endRawData();
	}

	public HeaderSection headerBlock = new HeaderSection();
	public DataCodec mapBlock = new DataCodec();
	public byte[] keyBytes = BaseCrypto.EMPTY_BYTES;
	public byte[] valueBytes = BaseCrypto.EMPTY_BYTES;
	public byte[] tailBytes = BaseCrypto.EMPTY_BYTES;
}
