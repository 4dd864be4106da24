package RenvaNo;

// Receives each entry of a REST (Atom) response that XmlResponseParser reads, as its property names and values.
public interface EntryHandler {
    void onEntry(FieldDescriptor entry) throws ServiceException;

    default String describe() {
        return "";
    }
}
