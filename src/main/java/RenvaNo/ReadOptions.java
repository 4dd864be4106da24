package RenvaNo;

// How the metadata of a table is turned into columns: keep the document order, include hidden properties.
public class ReadOptions {
	public boolean keepOrder;
	public boolean includeHidden;

	public ReadOptions(boolean keepOrder, boolean includeHidden) {
		this.keepOrder = keepOrder;
		this.includeHidden = includeHidden;
	}
}
