/*
 * Describes one table or result column in final fields: its names, type name, numeric sizes, a
 * packed byte of boolean attributes and a list-backed attribute store read through
 * ColumnAttributes. All public constructors funnel into the protected sixteen-argument one,
 * packing the booleans with ColumnAttributes.packFlags on the way. The static copy helpers build
 * new instances rather than changing one. Getters serve several interface views (ValueLookup,
 * ColumnInfo, TableColumn), so one value can be read under different names, such as maxLength
 * through getMaxLength, getLength and getDataType.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.List;

// N.B equalsをOverrideしていない
public class ColumnDefinition implements ValueLookup, ColumnInfo, TableColumn {
	/**
	 * Ordinal and position are separate fields. Several constructors store their position argument
	 * here and leave the position field at 0 or copy it from another column.
	 */
	protected final int ordinal;
	protected final String name;
	protected final String displayName;
	protected final String description;
	protected final String typeName;
	/**
	 * Besides the length, this holds the type code returned by getDataType. When it is -2 or -3, a
	 * zero precision is raised to 1.
	 */
	protected final int maxLength;
	protected final int precision;
	protected final int decimalDigits;
	protected final int scale;
	protected final int position;
	/**
	 * Packed booleans read by the is* accessors: 0x1 required, 0x2 unique, 0x4 indexed, 0x8
	 * auto-increment, 0x10 calculated, 0x20 hidden, 0x40 read-only. The bit order used by
	 * ColumnAttributes.packFlags has to match these masks.
	 */
	protected final byte flags;

	protected final String defaultValue;
	protected final String expression;
	/**
	 * Attribute store searched by getValue and listed by getKeys. copy, copyWith,
	 * copyWithUpperCase and the (position, orig) constructor pass this same list reference to the
	 * new instance.
	 */
	protected final List<String> choices;

	/**
	 * Delegates with name left empty and the given name placed in the typeName slot. It passes 12
	 * as maxLength, which getDataType returns, and 2000 as decimalDigits, which getColumnSize
	 * returns. The ordinal is -1.
	 */
	public ColumnDefinition(String name, String display) {
		this(
				-1,
				"",
				"",
				"",
				"",
				name,
				display,
				12,
				2000,
				0,
				0,
				false,
				false,
				false,
				true,
				true,
				false,
				false,
				null,
				null,
				null);
	}

	/**
	 * Uses the same layout as the two-string constructor. name lands in typeName, which
	 * getColumnName falls back to, internalName becomes maxLength (read by getDataType), and
	 * length becomes decimalDigits (read by getColumnSize).
	 */
	public ColumnDefinition(String name, int internalName, int length) {
		this(
				-1,
				"",
				"",
				"",
				"",
				name,
				null,
				internalName,
				length,
				0,
				0,
				false,
				false,
				false,
				true,
				true,
				false,
				false,
				null,
				null,
				null);
	}

	/**
	 * Arguments shift one slot on the way down. position becomes the ordinal while the position
	 * field is 0, description stays description, name becomes typeName, internalName becomes
	 * maxLength and length becomes decimalDigits. The name and displayName fields end up as empty
	 * strings.
	 */
	public ColumnDefinition(int position, String description, String typeName, String name, String displayName, int internalName, int length) {
		this(
				position,
				"",
				"",
				description,
				typeName, name,
				displayName,
				internalName,
				length,
				0,
				0,
				false,
				false,
				false,
				true,
				true,
				false,
				false,
				null,
				null,
				null);
	}

	/**
	 * Uses the same mapping as the constructor above, with ordinal -1.
	 */
	public ColumnDefinition(String description, String typeName, String name, String displayName, int internalName, int length) {
		this(
				-1,
				"",
				"",
				description,
				typeName,
				name,
				displayName,
				internalName,
				length,
				0,
				0,
				false,
				false,
				false,
				true,
				true,
				false,
				false,
				null,
				null,
				null);
	}

	/**
	 * Copies orig with the given position as the ordinal. Every other field, orig.position
	 * included, is carried over unchanged, and the flags byte is reused without being repacked.
	 */
	public ColumnDefinition(
			int position,
			ColumnDefinition orig) {
		this(
				position,
				orig.name,
				orig.displayName,
				orig.description,
				null,
				orig.typeName,
				null,
				orig.maxLength,
				orig.precision,
				orig.decimalDigits,
				orig.scale,
				orig.position,
				orig.flags,
				orig.defaultValue,
				orig.expression,
				orig.choices);
	}

	/**
	 * Repeats description and typeName into the secondary slots and hands on to the next
	 * constructor, which inserts a precision of 0.
	 */
	public ColumnDefinition(
			int ordinal,
			String name,
			String displayName,
			String description,
			String typeName,
			int maxLength,
			int decimalDigits,
			int scale,
			int position,
			boolean isReadOnly,
			boolean isUnique,
			boolean isHidden,
			boolean isVisible,
			boolean isDisplayed,
			boolean hasDefault,
			boolean hasExpression,
			String defaultValue,
			String expression,
			Hashtable choices) {
		this(
				ordinal,
				name,
				displayName,
				description,
				description,
				typeName,
				typeName,
				maxLength,
				decimalDigits,
				scale,
				position,
				isReadOnly,
				isUnique,
				isHidden,
				isVisible,
				isDisplayed,
				hasDefault,
				hasExpression,
				defaultValue,
				expression,
				choices);
	}

	/**
	 * Inserts precision 0 ahead of decimalDigits. The protected constructor turns that 0 into 1
	 * when maxLength is -2 or -3.
	 */
	public ColumnDefinition(
			int ordinal,
			String name,
			String displayName,
			String description,
			String description2,
			String typeName,
			String typeName2,
			int maxLength,
			int decimalDigits,
			int scale,
			int position,
			boolean isReadOnly,
			boolean isUnique,
			boolean isHidden,
			boolean isVisible,
			boolean isDisplayed,
			boolean hasDefault,
			boolean hasExpression,
			String defaultValue,
			String expression,
			Hashtable choices) {
		this(
				ordinal,
				name,
				displayName,
				description,
				description2,
				typeName,
				typeName2,
				maxLength,
				0,
				decimalDigits,
				scale,
				position,
				isReadOnly,
				isUnique,
				isHidden,
				isVisible,
				isDisplayed,
				hasDefault,
				hasExpression,
				defaultValue,
				expression,
				choices);
	}

	/**
	 * Packs the seven booleans into one byte. ColumnAttributes.mergeAttributes builds the
	 * attribute list from the Hashtable, with no existing list to merge into.
	 */
	public ColumnDefinition(
			int ordinal,
			String name,
			String displayName,
			String description,
			String description2,
			String typeName,
			String typeName2,
			int maxLength,
			int precision,
			int decimalDigits,
			int scale,
			int position,
			boolean isReadOnly,
			boolean isUnique,
			boolean isHidden,
			boolean isVisible,
			boolean isDisplayed,
			boolean hasDefault,
			boolean hasExpression,
			String defaultValue,
			String expression,
			Hashtable choices) {
		this(
				ordinal,
				name,
				displayName,
				description,
				description2,
				typeName,
				typeName2,
				maxLength,
				precision,
				decimalDigits,
				scale,
				position,
				ColumnAttributes.packFlags(
						isReadOnly,
						isUnique,
						isHidden,
						isVisible,
						isDisplayed,
						hasDefault,
						hasExpression),
				defaultValue,
				expression,
				ColumnAttributes.mergeAttributes(null, choices));
	}

	/**
	 * The booleans defaultValue and expression fill the last two flag positions. The strings
	 * description2 and typeName2 are stored as the defaultValue and expression fields, and choice
	 * becomes the attribute list as given.
	 */
	public ColumnDefinition(
			int ordinal,
			String name,
			String displayName,
			String description,
			String typeName,
			int maxLength,
			int precision,
			int decimalDigits,
			int scale,
			int position,
			boolean isReadOnly,
			boolean isUnique,
			boolean isHidden,
			boolean isVisible,
			boolean isDisplayed,
			boolean defaultValue,
			boolean expression,
			String description2,
			String typeName2,
			List<String> choice) {
		this(
				ordinal,
				name,
				displayName,
				description,
				null,
				typeName,
				null,
				maxLength,
				precision,
				decimalDigits,
				scale,
				position,
				ColumnAttributes.packFlags(
						isReadOnly,
						isUnique,
						isHidden,
						isVisible,
						isDisplayed,
						defaultValue,
						expression),
				description2,
				typeName2,
				choice);
	}

	protected ColumnDefinition(
			int ordinal,
			String name,
			String displayName,
			String description,
			String description2,
			String typeName,
			String typeName2,
			int maxLength,
			int precision,
			int decimalDigits,
			int scale,
			int position,
			byte flags,
			String defaultValue,
			String expression,
			List<String> choice) {
		this.ordinal = ordinal;
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.typeName = typeName;

		this.maxLength = maxLength;
		// Precision fix-up: with maxLength -2 or -3, a precision of 0 becomes 1. For example, (-3,
		// 0) gives 1, (-3, 5) keeps 5, and (12, 0) keeps 0.
		if ((this.maxLength == -2 || this.maxLength == -3) && precision == 0) {
			this.precision = 1;
		} else {
			this.precision = precision;
		}
		this.decimalDigits = decimalDigits;
		this.scale = scale;
		this.position = position;

		this.flags = flags;

		this.defaultValue = defaultValue;
		this.expression = expression;
		this.choices = choice;
	}

	/**
	 * Builds a column entirely from the given values and packed booleans. Only the attribute list
	 * is taken from column, and that list is shared rather than copied.
	 */
	public static ColumnDefinition copyWith(
			ColumnDefinition column,
			int ordinal,
			String name,
			String displayName,
			String description,
			String description2,
			String typeName,
			String typeName2,
			int maxLength,
			int precision,
			int decimalDigits,
			int scale,
			int position,
			boolean isReadOnly,
			boolean isUnique,
			boolean isHidden,
			boolean isVisible,
			boolean isDisplayed,
			boolean hasDefault,
			boolean hasExpression,
			String defaultValue,
			String expression) {
		return new ColumnDefinition(
				ordinal,
				name,
				displayName,
				description,
				description2,
				typeName,
				typeName2,
				maxLength,
				precision,
				decimalDigits,
				scale,
				position,
				ColumnAttributes.packFlags(
						isReadOnly,
						isUnique,
						isHidden,
						isVisible,
						isDisplayed,
						hasDefault,
						hasExpression),
				defaultValue,
				expression,
				column.choices);
	}

	/**
	 * Keeps orig's fields and flags. The attribute list is the result of
	 * ColumnAttributes.mergeAttributes on orig's list and the given Hashtable.
	 */
	public static ColumnDefinition copyWithChoices(
			ColumnDefinition orig,
			Hashtable choices) {
		return new ColumnDefinition(
				orig.ordinal,
				orig.name,
				orig.displayName,
				orig.description,
				null,
				orig.typeName,
				null,
				orig.maxLength,
				orig.precision,
				orig.decimalDigits,
				orig.scale,
				orig.position,
				orig.flags,
				orig.defaultValue,
				orig.expression,
				ColumnAttributes.mergeAttributes(orig.choices, choices));
	}

	/**
	 * Returns null for a null orig and a plain copy when property is 0. Bit 1 of property
	 * upper-cases name, displayName, description and typeName in the default locale, leaving nulls
	 * as null. A non-zero property without that bit, such as 2, gives an unchanged copy built from
	 * the values read below.
	 */
	public static ColumnDefinition copyWithUpperCase(
			ColumnDefinition orig,
			int property) {
		if (orig == null) {
			return null;
		}

		if (property == 0) {
			return orig.copy();
		}

		String upperName = orig.getName();
		String upperDisplayName = orig.getDisplayName();
		String upperDescription = orig.getDescription();
		String upperTypeName = orig.getTypeName();

		if ((property & 1) > 0) {
			upperName = orig.getName();
			upperDisplayName = orig.getDisplayName();
			upperDescription = orig.getDescription();
			upperTypeName = orig.getTypeName();

			if (upperName != null) {
				upperName = upperName.toUpperCase();
			}
			if (upperDisplayName != null) {
				upperDisplayName = upperDisplayName.toUpperCase();
			}
			if (upperDescription != null) {
				upperDescription = upperDescription.toUpperCase();
			}
			if (upperTypeName != null) {
				upperTypeName = upperTypeName.toUpperCase();
			}
		}

		return new ColumnDefinition(
				orig.ordinal,
				upperName,
				upperDisplayName,
				upperDescription,
				null,
				upperTypeName,
				null,
				orig.maxLength,
				orig.precision,
				orig.decimalDigits,
				orig.scale,
				orig.position,
				orig.flags,
				orig.defaultValue,
				orig.expression,
				orig.choices);
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Always returns null, as getDefaultLabel also does.
	 */
	public String getHelpUrl() {
		return null;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDefaultLabel() {
		return null;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Alias of getMaxLength.
	 */
	public int getLength() {
		return maxLength;
	}

	public int getPrecision() {
		return precision;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public int getScale() {
		return scale;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Looks up the SystemDataType attribute only when an attribute list exists. Without a list it
	 * returns null and never calls ColumnAttributes.
	 */
	public String getSystemDataType() {
		if (choices != null) {
			return getValue("SystemDataType");
		}
		return null;
	}

	public boolean isHidden() {
		return (flags & 0x20) != 0;
	}

	public boolean isReadOnly() {
		return (flags & 0x40) != 0;
	}

	public boolean isRequired() {
		return (flags & 0x1) != 0;
	}

	public boolean isUnique() {
		return (flags & 0x2) != 0;
	}

	public boolean isIndexed() {
		return (flags & 0x4) != 0;
	}

	public boolean isAutoIncrement() {
		return (flags & 0x8) != 0;
	}

	public boolean isCalculated() {
		return (flags & 0x10) != 0;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getExpression() {
		return expression;
	}

	@Override
	public String getValue(String name) {
		return ColumnAttributes.findAttribute(choices, name);
	}

	// getValue's name at the SharePoint callers ("other:internalColumnName", ...)
	public String getProperty(String name) {
		return getValue(name);
	}

	// the columns this definition describes (a result's definition, RowListResult, lists each of its columns)
	public ColumnInfo[] getColumnInfos() {
		return new ColumnInfo[] { this };
	}

	// the table the column belongs to (its "BaseTableName" attribute), or null
	public String getTableName() {
		return getValue("BaseTableName");
	}

	// JDBC metadata view (ColumnCollector): catalog, schema and base column from the Base* attributes (the column's name is
	// in name or, with the (name, type, length) constructor, in typeName), the java.sql.Types code
	// of the type name, the packed flags, the length, IsKey, and nullable/selectable from the flags
	public String getCatalogName() {
		return getValue("BaseCatalogName");
	}

	public String getSchemaName() {
		return getValue("BaseSchemaName");
	}

	public String getColumnName() {
		String base = getValue("BaseColumnName");
		// For example, a column built as ("ID", 4, 10) has name "" and typeName "ID". When the
		// BaseColumnName lookup yields null, this returns "ID".
		return base != null ? base : name == null || name.isEmpty() ? typeName : name;
	}

	// (the constructors keep the java.sql.Types code in maxLength and the size in decimalDigits, as ResultSetMetaDataImpl reads them)
	public int getDataType() {
		return maxLength;
	}

	/**
	 * The flags byte widened to int.
	 */
	public int getFlags() {
		return flags;
	}

	public int getColumnSize() {
		return decimalDigits;
	}

	public boolean isKey() {
		// The IsKey attribute is parsed by StringUtils.toBoolean, defaulting to false.
		return StringUtils.toBoolean(getValue("IsKey"), false);
	}

	public boolean isNullable() {
		// Nullable and selectable are the negations of the required bit (0x1) and the hidden bit
		// (0x20).
		return !isRequired();
	}

	public boolean isSelectable() {
		return !isHidden();
	}

	@Override
	public String[] getKeys() {
		return ColumnAttributes.listAttributeNames(choices);
	}

	/**
	 * Creates a new instance with the same field values, sharing the same attribute list
	 * reference.
	 */
	public ColumnDefinition copy() {
		return new ColumnDefinition(
				ordinal,
				name,
				displayName,
				description,
				null,
				typeName,
				null,
				maxLength,
				precision,
				decimalDigits,
				scale,
				position,
				flags,
				defaultValue,
				expression,
				choices);
	}

	/**
	 * Package-private access to the live attribute list itself.
	 */
	List<String> getChoices() {
		return choices;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() instead of calling Object.clone, so CloneNotSupportedException is never
		// actually thrown.
		return copy();
	}
}
