package RenvaNo;

// Owner of a named item.
public interface Owner {
}
