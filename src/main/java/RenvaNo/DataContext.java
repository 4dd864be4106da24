package RenvaNo;

// The source a ColumnCallback's columns are looked up in (a connection's tables, a cache database...).
public interface DataContext {
}
