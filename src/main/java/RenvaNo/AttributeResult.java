package RenvaNo;

// A result row whose item store is read directly.
public interface AttributeResult {
    AbstractAttributeStore getAttributes();
}
