package RenvaNo;

// Paging flags of a page provider (with ExecuteFlags in the same int): read one page only, or no paging at all.
public class PagingModes {
	public static final int SINGLE_PAGE = 4;
	public static final int NON_PAGED = 8;

	public static boolean isSinglePage(int mode) {
		return (mode & SINGLE_PAGE) != 0;
	}

	public static boolean isNonPaged(int mode) {
		return (mode & NON_PAGED) != 0;
	}
}
