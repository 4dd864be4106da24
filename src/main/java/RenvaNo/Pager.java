package RenvaNo;

// Client paging of a query set up for a connection: rows per page, first row, most rows, and its modes
// (legacy: pages are asked by CLIENTPAGE tokens; custom: CUSTOM:token page tokens go to the provider).
public class Pager {
	private int pageSize;
	private int offset;
	private int pageLimit;
	private boolean legacy;
	private boolean customMode;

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
