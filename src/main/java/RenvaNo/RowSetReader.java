/*
 * Reads one DER SEQUENCE into public fields in a fixed order: version, a SET of column codecs, a
 * header algorithm identifier, optional [0] and [1] lists, then a SET of rows. Calling read again
 * on the same instance appends to the vectors already filled.
 */
package RenvaNo;

import java.util.Vector;

/**
 * Decodes this structure from ASN.1 data.
 */
class RowSetReader
{
    public int version = 0;

    public Vector<DataCodec> columns = new Vector<DataCodec>();

    public AlgorithmIdentifier header = new AlgorithmIdentifier();

    /**
     * Stays null when the [0] element is absent, and becomes an empty vector when it is present
     * but empty.
     */
    public Vector<TlvRecord> indexes = null;

    /**
     * Follows the same rule for the optional [1] element.
     */
    public Vector<ColumnHolder> constraints = null;

    public Vector<EntryRecord> rows = new Vector<EntryRecord>();

    /**
     * Decodes ASN.1 data
     */
    public void read(AsnDerParser parser)
    {
        parser.beginSequence();

        this.version = parser.readInt();

        parser.beginSet();
        while (parser.hasRemaining())
        {
            DataCodec hc = new DataCodec();
            hc.decode(parser);

            this.columns.add(hc);
        }
        parser.endSet();

        this.header.readFrom(parser);

        // Check [0]
        if (parser.peekTag() == 0xA0)
        {
            // Optional parts are found by peeking at the next tag before entering it, so the parts
            // must be read in exactly this order.
            parser.beginTagged(0xA0);

            this.indexes = new Vector<TlvRecord>();
            while (parser.hasRemaining())
            {
                final TlvRecord pr = new TlvRecord();
                pr.parse(parser);

                this.indexes.add(pr);
            }

            parser.endTagged();
        }

        // Check [1]
        if (parser.peekTag() == 0xA1)
        {
            parser.beginTagged(0xA1);

            this.constraints = new Vector<ColumnHolder>();
            while (parser.hasRemaining())
            {
                final ColumnHolder col = new ColumnHolder();
                col.load(parser);

                this.constraints.add(col);
            }

            parser.endTagged();
        }

        parser.beginSet();
        while (parser.hasRemaining())
        {
            final EntryRecord row = new EntryRecord();
            row.read(parser);

            this.rows.add(row);
        }
        parser.endSet();

        parser.endSequence();
    }
}
