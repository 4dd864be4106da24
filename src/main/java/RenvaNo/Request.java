package RenvaNo;

// A request or result row as the engine creates it: read by parameter name, backed by an item store.
public class Request extends AttributeStoreBag implements RequestBody {
    public Request(AbstractAttributeStore store) {
        super(store);
    }

    public String getParam(String name) {
        return get(name);
    }

    public String getParameter(String name) {
        return get(name);
    }
}
