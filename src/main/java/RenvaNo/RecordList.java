/*
 * Holds Records read from or written to a DER set, kept in stream order, with equality that
 * ignores order.
 */
package RenvaNo;

import java.util.Vector;

class RecordList {
	public Vector<Record> records = new Vector<Record>();

	public void readFrom(AsnDerParser reader) {
		Record rs;
		reader.beginSet();

		// Reads one Record per remaining child of the set and appends them in stream order.
		while (reader.hasMoreChildren()) {
			rs = new Record();
			rs.readFrom(reader);
			this.records.add(rs);
		}

		reader.endSet();
	}

	public void writeTo(MessageWriter writer) {
		writer.beginSet();

		for (int i = 0; i < this.records.size(); i++)
			this.records.get(i).writeTo(writer);

		writer.endSet();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RecordList))
			return false;

		if (this == o)
			return true;

		RecordList list = (RecordList) o;
		int s1 = this.records.size();
		int s2 = list.records.size();

		if (s1 != s2)
			return false;

		// Each record here must equal some record in the other list, at any position. Matches are
		// not paired off, so with equal sizes [a, a] and [a, b] compare equal.
		for (int i = 0; i < s1; i++) {
			Record r1 = this.records.get(i);
			boolean equal = false;

			for (int j = 0; j < s2; j++) {
				if (r1.equals(list.records.get(j)))
					equal = true;
			}

			if (!equal)
				return false;
		}

		return true;
	}

}
