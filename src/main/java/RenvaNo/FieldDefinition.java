package RenvaNo;

import java.util.List;

/**
 * <code>FieldDefinition</code> implements the <code>ValueLookup</code>
 * interface.
 */
public final class FieldDefinition implements ValueLookup {
	/**
	 * the id
	 */
	private final int id;
	/**
	 * the name
	 */
	private final String name;
	/**
	 * the description
	 */
	private final String description;
	/**
	 * the category
	 */
	private final String category;
	/**
	 * the owner
	 */
	private final String owner;
	/**
	 * the group
	 */
	private final String group;
	/**
	 * the path
	 */
	private final String path;
	/**
	 * the width
	 */
	private final int width;
	/**
	 * the height
	 */
	private final int height;
	/**
	 * the depth
	 */
	private final int depth;
	/**
	 * the level
	 */
	private final int level;
	/**
	 * the index
	 */
	private final int index;
	/**
	 * indicates whether the field is enabled
	 */
	private final boolean enabled;
	/**
	 * indicates whether the field is hidden
	 */
	private final boolean hidden;
	/**
	 * the label
	 */
	private final String label;
	/**
	 * the tag
	 */
	private final String tag;
	/**
	 * indicates whether the field is mandatory
	 */
	private final boolean required;
	/**
	 * the values as key-value-pairs
	 */
	private final List<String> values;

	/**
	 * Creates a new FieldDefinition object; the owner is also used as the
	 * group and the field is not mandatory.
	 */
	public FieldDefinition(final int id, final String name,
			final String description, final String category, final String owner,
			final String path, final int width, final int height,
			final int depth, final int level, final int index,
			final boolean enabled, final boolean hidden, final String label,
			final String tag, final List<String> values) {
		// Owner is passed twice, once as owner and once as group.
		this(id, name, description, category, owner, owner, path, width, height,
				depth, level, index, enabled, hidden, label, tag, values);
	}

	/**
	 * Creates a new FieldDefinition object that is not mandatory.
	 */
	public FieldDefinition(final int id, final String name,
			final String description, final String category, final String owner,
			final String group, final String path, final int width,
			final int height, final int depth, final int level,
			final int index, final boolean enabled, final boolean hidden,
			final String label, final String tag, final List<String> values) {
		// Delegates with required fixed to false.
		this(id, name, description, category, owner, group, path, width, height,
				depth, level, index, enabled, hidden, label, tag, false, values);
	}

	/**
	 * Creates a new FieldDefinition object.
	 */
	public FieldDefinition(final int id, final String name,
			final String description, final String category, final String owner,
			final String group, final String path, final int width,
			final int height, final int depth, final int level,
			final int index, final boolean enabled, final boolean hidden,
			final String label, final String tag, final boolean required,
			final List<String> values) {
		// Values are stored as given, with no null or range checks. The values list is kept by
		// reference, so later changes to the caller's list show here.
		this.id = id;
		this.name = name;
		this.description = description;
		this.category = category;
		this.owner = owner;
		this.group = group;
		this.path = path;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.level = level;
		this.index = index;
		this.enabled = enabled;
		this.hidden = hidden;
		this.label = label;
		this.tag = tag;
		this.required = required;
		this.values = values;
	}

	/**
	 * Creates a definition from the given values, taking the group and the
	 * values from {@code source}.
	 * 
	 * @param source
	 *            the definition that supplies group and values
	 * @return the new, not mandatory definition
	 */
	public static FieldDefinition copyWithLabel(final FieldDefinition source,
			final int id, final String name, final String description,
			final String category, final String owner, final String path,
			final int width, final int height, final int depth,
			final int level, final int index, final boolean enabled,
			final boolean hidden, final String label, final String tag) {
		// Only group and values come from source. Required is always false, even when source is
		// mandatory.
		return new FieldDefinition(id, name, description, category, owner,
				source.group, path, width, height, depth, level, index, enabled,
				hidden, label, tag, source.values);
	}

	/**
	 * Creates a definition from the given values, taking the values from
	 * {@code source}.
	 * 
	 * @param source
	 *            the definition that supplies the values
	 * @return the new, not mandatory definition
	 */
	public static FieldDefinition copyWithTag(final FieldDefinition source,
			final int id, final String name, final String description,
			final String category, final String owner, final String group,
			final String path, final int width, final int height,
			final int depth, final int level, final int index,
			final boolean enabled, final boolean hidden, final String label,
			final String tag) {
		// Only the values list comes from source. Group is taken from the argument, and required
		// is always false.
		return new FieldDefinition(id, name, description, category, owner,
				group, path, width, height, depth, level, index, enabled,
				hidden, label, tag, source.values);
	}

	/**
	 * @return See {@link #id}
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return See {@link #name}
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return See {@link #description}
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the category.
	 * 
	 * @return String the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return See {@link #owner}
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @return See {@link #group}
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Returns the path.
	 * 
	 * @return String the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return See {@link #width}
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return See {@link #height}
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return See {@link #depth}
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @return See {@link #level}
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return See {@link #index}
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return See {@link #enabled}
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return See {@link #hidden}
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @return See {@link #label}
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return See {@link #tag}
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return See {@link #required}
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Returns the value with the given key from the value list.
	 * 
	 * @param key
	 *            the key
	 * @return String the value associated with the key
	 */
	@Override
	public String getValue(final String key) {
		// The list holds keys and values as plain strings. Finding the value for a key is left to
		// ListUtils.lookup.
		return ListUtils.lookup(values, key);
	}

	/**
	 * Returns all keys in the values list.
	 * 
	 * @return the keys
	 */
	@Override
	public String[] getKeys() {
		// Extracting the keys from the list is left to ListUtils.toArray.
		return ListUtils.toArray(values);
	}

	/**
	 * @return a new instance of the class filled with all property values
	 */
	public FieldDefinition copy() {
		// Unlike copyWithLabel and copyWithTag, this keeps required. The copy shares the same
		// values list with this object.
		return new FieldDefinition(id, name, description, category, owner,
				group, path, width, height, depth, level, index, enabled,
				hidden, label, tag, required, values);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() rather than calling Object.clone, so this method never throws
		// CloneNotSupportedException itself.
		return copy();
	}
}
