/*
 * Holds a DER SEQUENCE of a DataCodec and a bit string value; decode and encode handle the two
 * parts in the same order.
 */
package RenvaNo;

class BytesHolder
{
	public DataCodec cipherState;

	public byte value[];

	public BytesHolder()
	{
		cipherState = new DataCodec();
		value = EmptyBytes.EMPTY;
	}

	public void decode(AsnDerParser parser)
	{
		parser.beginSequence();
		cipherState.readFrom(parser);
		value = parser.readBitString();
		parser.endSequence();
	}

	public void encode(MessageWriter writer)
	{
		writer.beginSequence();
		cipherState.writeTo(writer);
		writer.writeBytes(value);
		writer.endSequence();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof BytesHolder))
		{
			return false;
		}

		BytesHolder other = (BytesHolder) obj;
		// Equality compares only the codec's oid and the value bytes.
		return other.cipherState.oid.equals(cipherState.oid) && ByteCodec.equal(other.value, value);
	}
}
