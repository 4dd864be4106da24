package RenvaNo;

// Sort order of an ORDER BY item.
public enum SortDirection {
	Asc,
	Desc
}
