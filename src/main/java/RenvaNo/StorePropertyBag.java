package RenvaNo;

// A PropertyBag whose AbstractAttributeStore is exposed to callers.
public class StorePropertyBag extends PropertyBag implements AttributeResult {
    public StorePropertyBag(AbstractAttributeStore store) {
        super(store);
    }

    public AbstractAttributeStore getStore() {
        return store;
    }

    public AbstractAttributeStore getAttributes() {
        return store;
    }
}
