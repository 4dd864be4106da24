/*
 * Decodes and encodes an ASN.1 element with tag 48 that holds three nested parts (header, body and
 * trailer), always in that order.
 */
package RenvaNo;

class CompositeCodec3 extends AsnElement
{
	public CompositeCodec3()
	{
		this.tag = 48;
	}

	@Override
	protected int decodeContent(byte[] buffer,
					   int pos)
	{
		int nextPos;

		// Decoding stops at the first part that reports itself invalid and returns the position
		// reached, so finishDecode runs only when all three parts decoded validly.
		nextPos = this.headerCodec.decode(buffer, pos);
		if (!this.headerCodec.valid)
		{
			return nextPos;
		}

		nextPos = this.bodyCodec.decode(buffer, nextPos);
		if (!this.bodyCodec.valid)
		{
			return nextPos;
		}

		nextPos = this.trailerCodec.decode(buffer, nextPos);
		if (!this.trailerCodec.valid)
		{
			return nextPos;
		}

		return this.finishDecode(buffer, nextPos);
	}

	@Override
	public void encode(ByteWriter sink)
		throws CryptoException
	{
		// The parts go into a scratch writer first, so the outer tag and length can cover their
		// combined size before anything reaches sink.
		ByteWriter temp = new ByteWriter();

		this.headerCodec.encode(temp);
		this.bodyCodec.encode(temp);
		this.trailerCodec.encode(temp);

		/* Set outer tag and length */
		temp.wrapWithTag(this.tag);

		/* And append all content */
		sink.write(temp.toByteArray());
	}

	HeaderElement headerCodec = new HeaderElement();
	BodyElement bodyCodec = new BodyElement();
	TrailerElement trailerCodec = new TrailerElement();
}
