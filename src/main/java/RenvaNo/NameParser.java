package RenvaNo;

// A name split at its last '#' into a namespace part and the local name ("ns#local").
class NameParser {
	public final String namespace;
	public final String localName;

	NameParser(String name) {
		int hash = name.lastIndexOf('#');
		namespace = hash < 0 ? "" : name.substring(0, hash);
		localName = name.substring(hash + 1);
	}
}
