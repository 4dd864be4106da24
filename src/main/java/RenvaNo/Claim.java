package RenvaNo;

// The table-valued function a table source is read from (FROM f(args)); Principal keeps it through its builders.
public interface Claim {
}
