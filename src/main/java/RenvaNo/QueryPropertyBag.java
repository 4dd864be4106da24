package RenvaNo;

// Anything whose named values can be read, such as a row or a list/table description.
public interface QueryPropertyBag {
    String getValue(String name);
}
