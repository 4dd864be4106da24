/*
 * Holds an ordered list of named entries under one tag, 49 by default. readFrom fills the list
 * from child elements of that tag, and writeTo emits an element with that tag around each entry.
 * put adds an entry with a single value. A beginEntry/commit pair builds an entry's value through
 * a MessageWriter.
 */
package RenvaNo;

import java.util.Vector;

class EntryStore {

    public EntryStore() {
        this(49);
    }

    public EntryStore(int tagId) {
        this.version = tagId;
    }

    public void readFrom(AsnDerParser reader) {
        // The list is cleared first, so after the call it holds only the entries parsed from this
        // element.
        entries.clear();

        reader.expectTag(version);

        while (reader.hasMoreChildren()) {
            Entry entry = new Entry();
            entry.readFrom(reader);
            entries.add(entry);
        }

        reader.endElement();
    }

    public void writeTo(MessageWriter writer) {
        writer.startElement(version);

        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).writeTo(writer);
        }

        writer.endElement();
    }

    /**
     * A linear scan that returns the first entry with an equal name, or null. put does not check
     * for existing names, so later entries with the same name are never found.
     */
    public Entry find(String name) {
        int count = entries.size();

        for (int i = 0; i < count; i++) {
            Entry entry = entries.get(i);
            if (entry.name.equals(name)) {
                return entry;
            }
        }

        return null;
    }

    public boolean contains(String name) {
        return find(name) != null;
    }

    public void put(String name, byte[] value) {
        Entry entry = new Entry();
        entry.name = name;
        entry.values.add(value);
        entries.add(entry);
    }

    public void copyFrom(EntryStore source) {
        version = source.version;
        entries.clear();
        // Vector.addAll copies references, so both stores share the same Entry objects, and
        // changing an entry through one store shows in the other.
        entries.addAll(source.entries);
    }

    /**
     * Returns a new MessageWriter for the given entry name.
     * The returned writer collects the entry's content.
     * Call commit() to finalize.
     */
    public MessageWriter beginEntry(String name) {
        // A second call before commit() discards the earlier pending entry. commit() with nothing
        // pending does nothing.
        pendingEntry = new Entry();
        pendingEntry.name = name;
        pendingWriter = new MessageWriter();
        return pendingWriter;
    }

    /** Commits the pending entry started by beginEntry(). */
    public void commit() {
        if (pendingWriter != null && pendingEntry != null) {
            pendingEntry.values.add(pendingWriter.toByteArray());
            entries.add(pendingEntry);
            pendingWriter = null;
            pendingEntry = null;
        }
    }

    public byte[] toBytes() {
        MessageWriter writer = new MessageWriter();
        writeTo(writer);
        return writer.toByteArray();
    }

    private Vector<Entry> entries = new Vector<Entry>();
    public int version = 49;

    private MessageWriter pendingWriter = null;
    private Entry pendingEntry = null;
}
