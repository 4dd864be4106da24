package RenvaNo;

// A PropertyBag whose AbstractAttributeStore is exposed to callers.
public class StorePropertyBag extends PropertyBag {
    public StorePropertyBag(AbstractAttributeStore store) {
        super(store);
    }

    public AbstractAttributeStore getStore() {
        return store;
    }
}
