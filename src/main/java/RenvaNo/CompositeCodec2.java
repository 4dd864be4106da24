/*
 * Encodes and decodes a record made of a header part, a body part and a trailer part, always in
 * that order, and pads the encoded form using a block size of 48.
 */
package RenvaNo;

class CompositeCodec2 extends BaseCodec
{
	CompositeCodec3 headerPart = new CompositeCodec3();
	BodyCodec bodyPart = new BodyCodec();
	TrailerCodec trailerPart = new TrailerCodec();

	public CompositeCodec2()
	{
		this.blockSize = 48;
	}

	@Override
	public void serialize(ByteWriter data) throws CryptoException
	{
		// The parts are written into a scratch buffer first, so padding applies to their combined
		// length before anything reaches the caller's writer.
		ByteWriter buffer = new ByteWriter();
		this.headerPart.serialize(buffer);
		this.bodyPart.serialize(buffer);
		this.trailerPart.serialize(buffer);
		buffer.pad(this.blockSize);
		data.write(buffer.toBytes());
	}

	@Override
	protected int parseBody(byte [] data, int offset)
	{
		// Each part starts parsing where the previous one stopped. If a part is not done, the
		// position reached is returned at once, and the later parts and parseTail are skipped.
		int position = this.headerPart.parse(data, offset);

		if (!this.headerPart.done)
		{
			return position;
		}
		else
		{
			position = this.bodyPart.parse(data, position);

			if (!this.bodyPart.done)
			{
				return position;
			}
			else
			{
				position = this.trailerPart.parse(data, position);

				if (!this.trailerPart.done)
				{
					return position;
				}
				else
				{
					position = this.parseTail(data, position);
					return position;
				}
			}
		}
	}
}
