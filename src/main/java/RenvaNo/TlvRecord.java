/*
 * Reads one DER element and stores it in the field that matches its tag, so at most one field is
 * filled by each call to parse.
 */
package RenvaNo;

class TlvRecord
{
	public GenericRecord fallback = null;
	public ProtocolState section160 = null;
	public SectionB section161 = null;
	public SectionC section162 = null;
	public DerEntry section163 = null;

	public void parse(AsnDerParser parser)
	{
		int tag = parser.getTag();

		// Tags 160..163 are the context-specific tags [0]..[3]; anything else is a generic record.
		if (tag == 160)
		{
			this.section160 = new ProtocolState();
			this.section160.readFrom(parser, tag);
		}
		else if (tag == 161)
		{
			// Tag 161 content is taken as raw bytes and decoded with a separate nested parser; if
			// that decoding fails, section161 stays null.
			byte [] raw = parser.readRaw();

			try
			{
				AsnDerParser nested = new AsnDerParser(raw);
				this.section161 = new SectionB();
				this.section161.readFrom(nested, tag);
			}
			catch (Exception e)
			{
			}
		}
		else if (tag == 162)
		{
			this.section162 = new SectionC();
			this.section162.readFrom(parser, tag);
		}
		else if (tag == 163)
		{
			this.section163 = new DerEntry();
			this.section163.readFrom(parser, tag);
		}
		else
		{
			this.fallback = new GenericRecord();
			this.fallback.readFrom(parser);
		}
	}
}
