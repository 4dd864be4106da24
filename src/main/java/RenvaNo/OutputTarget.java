package RenvaNo;

// Target that writers send their output to.
public interface OutputTarget {
}
