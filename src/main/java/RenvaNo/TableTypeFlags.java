package RenvaNo;

// The ExposedTableTypes connection property as flags: lists as tables, views as tables, only the default view of each list.
// Values: ListsOnly (default), ViewsOnly, ListsAndViews, DefaultViewsOnly, ListsAndDefaultViews.
public class TableTypeFlags {
	public static final int TABLES = 1;
	public static final int VIEWS = 2;
	public static final int DEFAULT_VIEW_ONLY = 4;

	public static int parse(String value) {
		String v = value == null || value.trim().isEmpty() ? "listsonly" : value.trim().toLowerCase();
		int flags = 0;
		if (v.contains("list") || v.contains("table"))
			flags |= TABLES;
		if (v.contains("view"))
			flags |= VIEWS;
		if (v.contains("default"))
			flags |= VIEWS | DEFAULT_VIEW_ONLY;
		return flags == 0 ? TABLES : flags;
	}

	public static boolean includesTables(int flags) {
		return (flags & TABLES) != 0;
	}

	public static boolean includesViews(int flags) {
		return (flags & VIEWS) != 0;
	}

	public static boolean defaultViewOnly(int flags) {
		return (flags & DEFAULT_VIEW_ONLY) != 0;
	}
}
