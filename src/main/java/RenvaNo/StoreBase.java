package RenvaNo;

// Base of script stores whose values live in a service: values are read through getProfile, and the items an
// operation outputs to the store (as its ExecutionOptions) are loaded with loadProfiles.
public abstract class StoreBase extends AbstractAttributeStore {
	// the item name the store is known by in a request
	protected String storeKey;

	public abstract AbstractAttributeStore withFilter(String pattern, boolean exactMatchOnly);

	public abstract String getProfile(String name, boolean optional) throws ServiceException;

	public abstract void loadProfiles(RequestParameters p, AbstractAttributeStore item) throws ServiceException;

	public void forward(RequestParameters p, AbstractAttributeStore item) throws ServiceException {
		loadProfiles(p, item);
	}

	@Override
	public String getString(String name, boolean constant) throws ServiceException {
		return getProfile(name, true);
	}
}
