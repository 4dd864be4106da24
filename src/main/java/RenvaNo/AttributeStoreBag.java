package RenvaNo;

// The row bag the engine creates over an item store; a default row stands for a view's default values.
public class AttributeStoreBag extends StorePropertyBag {
    private boolean isDefault;

    public AttributeStoreBag(AbstractAttributeStore store) {
        super(store);
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
