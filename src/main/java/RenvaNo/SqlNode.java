package RenvaNo;

// A node a SqlFormatter writes as SQL (a query).
public interface SqlNode {
}
