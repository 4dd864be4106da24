package RenvaNo;

// Receives the role definition bindings of a REST response (each Atom entry as a FieldDescriptor).
public interface ResponseListener extends EntryHandler {
	void writeRoleBindings(FieldDescriptor entry) throws ServiceException;

	@Override
	default void onEntry(FieldDescriptor entry) throws ServiceException {
		writeRoleBindings(entry);
	}
}
