package RenvaNo;

// A column of a unique key of a table.
public class UniqueKeyInfo {
}
