/*
 * Acts as a writer tied to a connection: when that connection is a ProtocolWriter, the write
 * methods pass their calls on to it, and when it is not, those calls are dropped. Two XmlWriters
 * share one underlying writer. reset() rebuilds the feed state and its serializer, then returns
 * both XmlWriters to an empty, indented state with the Atom namespace as default. The constructor
 * creates the XmlWriters and sets UTF-8 before it calls reset(). The MaxEntries property is
 * handled here and any other property goes to the base class; the link is stored in encoded form.
 */
package RenvaNo;

import java.util.Vector;

public class AtomFeedWriter extends BaseWriter {
    static private final byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    private static String xmlnsName = "xmlns";

    private Vector entries = new Vector();

    private FeedContext state = new FeedContext();

    private FeedSerializer serializer = null;
    private WriterContext context = new WriterContext();
    private byte[] defaultBytes = DEFAULT_BYTES;

    protected XmlWriter feedWriter = null;
    protected XmlWriter entryWriter = null;

    private String prefix = "";
    private String namespace = "";
    private String link = "";
    private String feedId = "";

    /**
     * Starts at -1. It is read and changed only through the MaxEntries property in handleProperty.
     */
    private int maxEntries = -1;

    /**
     * Set only in the constructor. While it is null, every forwarding write method below does
     * nothing.
     */
    private ProtocolWriter listener = null;

    public AtomFeedWriter(Object connection, Object writer) {
        super(connection, writer);
        if (connection instanceof ProtocolWriter) {
            this.listener = (ProtocolWriter) connection;
        }
        setFlags(0L);
        feedWriter = new XmlWriter(this, writer);
        entryWriter = new XmlWriter(this, writer);
        options.setCharset("UTF-8");
        try {
            // reset() has to run after both XmlWriters exist, because it calls clear() and
            // setIndent() on them.
            reset();
        } catch (CodecException e) {
        }
    }

    @Override
    public void close(boolean flag) {
        if (feedWriter != null) {
            feedWriter.dispose();
        }

        if (feedWriter != null) {
            entryWriter.dispose();
        }

        super.close(flag);
    }

    @Override
    public void reset() throws CodecException {
        // The FeedContext is replaced first because the new FeedSerializer is built on that
        // context's feed. Creating the serializer earlier would bind it to the old feed.
        state = new FeedContext();
        serializer = new FeedSerializer(state.getFeed());

        context = new WriterContext();
        defaultBytes = DEFAULT_BYTES;
        entries.clear();

        feedWriter.clear();
        feedWriter.setIndent(true);

        entryWriter.clear();
        entryWriter.setIndent(true);

        feedWriter.setDefaultNamespace("http://www.w3.org/2005/Atom");
        entryWriter.setDefaultNamespace("http://www.w3.org/2005/Atom");
    }

    @Override
    public void setId(String id) {
        this.feedId = id;
    }

    @Override
    public String getId() {
        return this.feedId;
    }

    @Override
    public void setLink(String str) {
        // The stored value is the encoded string, so getLink returns the encoded form and not the
        // argument that was passed in.
        link = ByteCodec.encode(str);
    }

    @Override
    public String getLink() {
        return link;
    }

    public void setNamespace(String ns) {
        this.namespace = ns;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    protected String handleProperty(PropertyRequest feedRabbit) throws CodecException {
        // A read returns maxEntries as decimal text, for example -1 becomes "-1". A write parses
        // the request as an int, stores it and returns "". Any other property name falls through
        // to the base class.
        if (feedRabbit.isNamed("MaxEntries")) {
            if (feedRabbit.isRead()) {
                return "" + maxEntries;
            }

            maxEntries = feedRabbit.getInt();

            return "";
        }

        return super.handleProperty(feedRabbit);
    }

    @Override
    public void writeString(int name, String data) {
        if (listener != null) {
            listener.writeString(name, data);
        }
    }

    @Override
    public void writeStringInt(String name, int style, String data, String shade) {
        if (listener != null) {
            listener.writeStringInt(name, style, data);
        }
    }

    @Override
    public void writeStringCode(int name, String id) {
        // Unlike the other forwarding methods, this one also runs the base implementation, and it
        // does so before the listener sees the call.
        super.writeStringCode(name, id);
        if (listener != null) {
            listener.writeStringCode(name, id);
        }
    }

    @Override
    public void writeCount(int count) {
        if (listener != null) {
            listener.writeCount(count);
        }
    }

    @Override
    public void writeBlock(int name, long value, byte[] data) {
        if (listener != null) {
            // The listener also receives specs[name].describe(value), so name must be a valid
            // index into specs.
            listener.writeBlock(name, value, specs[name].describe(value), data);
        }
    }

    @Override
    public void writeByte(int name) {
        if (listener != null) {
            listener.writeByte(name);
        }
    }

    @Override
    public void writeTagged(int name, String data) {
        if (listener != null) {
            listener.writeTagged(name, data);
        }
    }

    @Override
    public void writePair(String str, String ip) {
        if (listener != null) {
            listener.writePair(str, ip);
        }
    }

    @Override
    public void writeFlags(String str, boolean[] bits) {
        if (listener != null) {
            listener.writeFlags(str, bits);
        }
    }

    @Override
    public void writeRecord(String server, String database, String source, String dn, String schema, boolean connected) {
        if (listener != null) {
            listener.writeRecord(server, database, source, dn, schema, connected);
        }
    }

    @Override
    public void writeNamedTagged(String tag, int name, String data) {
        if (listener != null) {
            listener.writeNamedTagged(tag, name, data);
        }
    }

    @Override
    public void writeTriple(int name, String catalog, String schema) {
        if (listener != null) {
            listener.writeTriple(name, catalog, schema);
        }
    }
}
