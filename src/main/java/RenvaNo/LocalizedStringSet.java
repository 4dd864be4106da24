/*
 * Immutable description of a named set of strings, holding name, title, path, url, location,
 * description and a hidden flag. It also answers key lookups over its values list through
 * ValueLookup. The shorter constructors reuse path as url, and the six-argument one defaults
 * hidden to false. Copies built by this class keep the same values list reference, so they share
 * it rather than duplicating it.
 */
package RenvaNo;

import java.util.List;

public final class LocalizedStringSet implements ValueLookup
{
	private final String name;
	private final String title;
	private final String path;
	private final String url;
	private final String location;
	private final String description;
	private final boolean hidden;
	private final List<String> values;

	public LocalizedStringSet(String name, String title, String path, String location, String description, List<String> values)
	{
		// url is set to path, e.g. a path of "a/b" also becomes the url "a/b".
		this(name, title, path, path, location, false, description, values);
	}

	public LocalizedStringSet(String name, String title, String path, String location, boolean hidden, String description, List<String> values)
	{
		this(name, title, path, path, location, hidden, description, values);
	}

	public LocalizedStringSet(String name, String title, String path, String url, String location, boolean hidden, String description, List<String> values)
	{
		this.name = name;
		this.title = title;
		this.path = path;
		this.url = url;
		this.location = location;
		this.hidden = hidden;
		this.description = description;
		this.values = values;
	}

	public static LocalizedStringSet copyWithPath(LocalizedStringSet oldSet, String name, String title, String path, String location, boolean hidden, String description)
	{
		// Keeps the old url even though path changes, so url and path can differ afterwards.
		return new LocalizedStringSet(name, title, path, oldSet.url, location, hidden, description, oldSet.values);
	}

	public static LocalizedStringSet copyWithUrl(LocalizedStringSet oldSet, String name, String title, String path, String url, String location, boolean hidden, String description)
	{
		// Only the values come from oldSet; every other field is taken from the arguments.
		return new LocalizedStringSet(name, title, path, url, location, hidden, description, oldSet.values);
	}
	
	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPath()
	{
		return path;
	}

	public String getUrl()
	{
		return url;
	}

	public String getLocation()
	{
		return location;
	}

	public boolean isHidden()
	{
		return hidden;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public String getValue(String name)
	{
		return ListUtils.lookup(values, name);
	}

	@Override
	public String[] getKeys()
	{
		return ListUtils.toArray(values);
	}
	
	public LocalizedStringSet copy()
	{
		return new LocalizedStringSet(name, title, path, url, location, hidden, description, values);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Returns copy(), which does not go through Object.clone, so CloneNotSupportedException is
		// never thrown here.
		return copy();
	}
}
