package RenvaNo;

// An EntryHandler that names its entry method applyPatchProperties.
public interface PatchPropertiesHandler extends EntryHandler {
    void applyPatchProperties(FieldDescriptor entry) throws ServiceException;

    @Override
    default void onEntry(FieldDescriptor entry) throws ServiceException {
        applyPatchProperties(entry);
    }

    String getDescription();
}
