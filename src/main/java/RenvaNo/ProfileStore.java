/*
 * Attribute store whose profiles live behind the rsbProfile call. Reads send action get, and
 * writes send update or delete with the value under a "profile:"-prefixed name. getProfile and
 * listNames answer from the profiles table, which only loadProfiles fills; loadProfiles replaces
 * the whole table with the names found in a result store. namePattern narrows the names listNames
 * returns.
 */
package RenvaNo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Profile store that reads and writes profiles through the rsbProfile call.
 */
class ProfileStore extends StoreBase implements ExecutionOptions
{
	public ProfileStore(RequestParameters pars)
	{
		client = pars;
		// storeKey is copied from the static profileKey at construction, so a later change to
		// profileKey affects only stores built afterwards.
		this.storeKey = profileKey;
	}
	
	public static String profileKey = "_profile";
	
	@Override
	public AbstractAttributeStore withFilter(String aPattern, boolean aExactMatchOnly)
	{
		// The filtered store shares the client but starts with an empty profiles table and only
		// the pattern set.
		ProfileStore newStore = new ProfileStore(client);
		newStore.namePattern = aPattern;
		return newStore;
	}

	/**
	 * Fetches all profiles in one request, then returns the named one.
	 */
	@Override
	public String getProfile(String name, boolean optional) throws ServiceException
	{
		AbstractAttributeStore sendAttributeValueStore = client.createStore();
		sendAttributeValueStore.setProfile("action", "get");
		AbstractAttributeStore getAttributeValueStoreParameters = client.createStore();
		AbstractAttributeStore dataStore = client.createStore();
		client.call("rsbProfile", sendAttributeValueStore, this, getAttributeValueStoreParameters, dataStore);
		// A name not present in the table yields null.
		return (String) profiles.get(name);
	}

	/**
	 * Updates the named profile, or deletes it when the value is null.
	 */
	@Override
	public void setProfile(String name, String value) throws ServiceException
	{
		AbstractAttributeStore sendAttributeValueStore = client.createStore();
		if (value == null)
		{
			sendAttributeValueStore.setProfile("action", "delete");
			// A delete still names the profile, sending it with an empty value.
			sendAttributeValueStore.setProfile("profile:" + name, "");
		}
		else
		{
			sendAttributeValueStore.setProfile("action", "update");
			sendAttributeValueStore.setProfile("profile:" + name, value);
		}
		AbstractAttributeStore getAttributeValueStoreParameters = client.createStore();
		AbstractAttributeStore dataStore = client.createStore();
		// The local profiles table is not changed by this method.
		client.call("rsbProfile", sendAttributeValueStore, this, getAttributeValueStoreParameters, dataStore);
	}

	@Override
	public Vector listNames(String anExpPattern, boolean recursive)
	{
		Vector profileNamesVector = new Vector();
		if (anExpPattern == null)
		{
			anExpPattern = "*";
		}
		// A caller's "*" defers to the store's own filter: with namePattern "dev*" and
		// anExpPattern null, the pattern becomes "dev*".
		if (namePattern.equals("*") == false && anExpPattern.equals("*"))
		{
			anExpPattern = namePattern;
		}

		try
		{
			// fetch all profiles; on failure the previously loaded ones are listed
			AbstractAttributeStore sendAttributeValueStore = client.createStore();
			sendAttributeValueStore.setProfile("action", "get");
			AbstractAttributeStore getAttributeValueStoreParameters = client.createStore();
			AbstractAttributeStore dataStore = client.createStore();
			client.call("rsbProfile", sendAttributeValueStore, this, getAttributeValueStoreParameters, dataStore);
		}
		catch (Exception e)
		{
		}

		Enumeration allNames = profiles.keys();
		while (allNames.hasMoreElements())
		{
			String name = (String) allNames.nextElement();

			// make sure that we have both pattern statisfied
			if (WildcardMatcher.matches(name, anExpPattern) && WildcardMatcher.matches(name, namePattern))
			{
				profileNamesVector.add(name);	
			}
		}
		return profileNamesVector;
	}
	
	@Override
	public void loadProfiles(RequestParameters srvReqParams, AbstractAttributeStore astore) throws ServiceException
	{
		// Get the profile names
		Vector profileNames = astore.findNames("profile:*");
		
		// Replace the cached profiles with the returned ones
		profiles.clear();
		for (int i = 0; i < profileNames.size(); i++)
		{
			String completeProfileName = (String) profileNames.elementAt(i);
			String profileValue = astore.getValue(completeProfileName);
			// Strips the prefix, e.g. "profile:main" is stored as "main".
			String profileName = completeProfileName.substring("profile:".length());
			profiles.put(profileName, profileValue);
		}
	}
		
	/**
	 * "*" means no filter; withFilter sets a different one on the new store.
	 */
	public String namePattern = "*";
	private RequestParameters client = null;
	private Describable handler = null;
	private Hashtable profiles = new Hashtable();
}
