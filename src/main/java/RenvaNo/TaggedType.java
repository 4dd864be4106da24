package RenvaNo;

public interface TaggedType {
}
