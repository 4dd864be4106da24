package RenvaNo;

// Client paging of a query set up for a connection: rows per page, first row, most rows, and its modes
// (legacy: pages are asked by CLIENTPAGE tokens; custom: CUSTOM:token page tokens go to the provider).
public class Pager {
	private final int pageSize;
	private final int offset;
	private final int pageLimit;
	private final boolean legacy;
	private final boolean customMode;

	public Pager(int pageSize, int offset, int pageLimit, boolean legacy, boolean customMode) {
		this.pageSize = pageSize;
		this.offset = offset;
		this.pageLimit = pageLimit;
		this.legacy = legacy;
		this.customMode = customMode;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getOffset() {
		return offset;
	}

	public int getPageLimit() {
		return pageLimit;
	}

	public boolean isLegacy() {
		return legacy;
	}

	public boolean isCustomMode() {
		return customMode;
	}
}
