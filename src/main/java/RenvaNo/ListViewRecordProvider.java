/*
 * Builds column metadata for SharePoint lists and views from REST field definitions, on top of
 * AbstractListProvider. initialize reads the display options and indexes lists by entity name. For
 * internal or standard tables it saves column records from .rsd files; otherwise it creates a
 * RestFieldReader, whose per-table field maps addColumn uses to filter, rename and flag each
 * column. addFields and appendField use the same index to route lists and to drop fields outside a
 * list's view. processedNames is kept in step whenever a column is dropped, renamed or gets a
 * _DisplayValue companion.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ListViewRecordProvider extends AbstractListProvider implements Describable
{
	/**
	 * Maps a list's "entity" property to its ListInfo; indexList fills it, and it is read when
	 * columns and fields are added.
	 */
	private final Hashtable<String, ListInfo> entityLists = new Hashtable<String, ListInfo>();

	private boolean useDisplayNames;
	private boolean useSimpleNames;
	private boolean showHiddenColumns;
	private boolean showPredefinedColumns;
	private boolean resolveCalculatedTypes;
	private boolean includeLookupDisplayColumns;
	private RestFieldReader viewFieldsProvider;

	@Override
	public void initialize(RequestContext context) throws ProtocolException
	{
		super.setup(context);
		metadataOnly = false;
		keepOrder = false;
		cacheFields = false;

		SharepointAuth.configure(
			settings,
			context,
			properties);

		useSimpleNames = settings.getBoolean(
			"UseSimpleNames",
			false);

		useDisplayNames = settings.getBoolean(
			"UseDisplayNames",
			true);

		showHiddenColumns = settings.getBoolean(
			"ShowHiddenColumns",
			false);

		showPredefinedColumns = settings.getBoolean(
			"ShowPredefinedColumns",
			true);

		resolveCalculatedTypes = settings.getBoolean(
			"ResolveCalculatedTypes",
			false);

		includeLookupDisplayColumns = settings.getBoolean(
			"IncludeLookupDisplayValueColumns",
			false);

		// The REST root is baseUrl with "_api" appended directly, with no separator added.
		properties.set("url", baseUrl + "_api");

		String s = context.getParameter("TableName");
		try
		{
			// With no TableName every configured list is indexed, and internal lists also get
			// their .rsd column records saved.
			if (StringUtils.isEmpty(s))
			{
				for (ListInfo listInfo : settings.getLists(null, null, null))
				{
					indexList(listInfo);
					if (SharepointAuth.isInternal(listInfo))
					{
						addViewFields(context, listInfo);
					}
				}
			}
			else
			{
				ListInfo listInfo = ColumnUtils.resolveList(context, s, true);
				indexList(listInfo);
				// a table of a schema file (Location): the columns its attr elements declare
				if (SharepointAuth.isInternal(listInfo) || StringUtils.toBoolean(listInfo.getProperty("IsStandardTable"), false))
				{
					addViewFields(context, listInfo);
					// Returning here skips creating viewFieldsProvider and calling super.finish
					// for this table.
					return;
				}
			}
		}
		catch (Exception exception)
		{
			throw ExceptionConverter.convert(exception);
		}

		viewFieldsProvider = new RestFieldReader(context, properties);

		super.finish(context);
	}

	private void addViewFields(RequestContext context, ListInfo listInfo)
		throws ProtocolException
	{
		String s = listInfo.getName();

		ArrayList list = new ArrayList();

		// Each entry of the list's .rsd file becomes one record. Entries of a VIEW list are
		// flagged as views first, and all records are saved to the context together.
		for (RsdEntry entry : RsdLoader.load(s, s + ".rsd", settings))
		{
			if (StringUtils.equalsIgnoreCase(listInfo.getListType(), "VIEW"))
			{
				entry.setView(true);
			}

			list.add(entry.build(true).toRecord());
		}

		RsdLoader.save(list, context);
	}

	private void indexList(ListInfo listInfo)
	{
		// Lists without an entity property are not indexed, so later lookups by entity name return
		// null for them. fullentityname maps to the list name in the inherited fullNameMap.
		String value = listInfo.getProperty("entity");
		if (!StringUtils.isEmpty(value))
		{
			entityLists.put(value, listInfo);
		}

		value = listInfo.getProperty("fullentityname");
		if (!StringUtils.isEmpty(value))
		{
			fullNameMap.put(value, listInfo.getName());
		}
	}

	@Override
	protected String formatName(String s)
	{
		// The decoded name has every space removed before the base formatting runs.
		return super.formatName(StringUtils.replace(NameDecoder.decodeName(s), " ", ""));
	}

	@Override
	protected void addColumn(ColumnMetadata column)
		throws ProtocolException
	{
		FieldInfo field = null;

		// extraProps is created only when missing, keeping any entries set earlier.
		column.extraProps = column.extraProps != null ? column.extraProps : new Hashtable<String, Object>();

		ListInfo listInfo = entityLists.get(column.listKey);

		// baseTemplate falls back to "100" when the list is known but has no value, and is null
		// when the column's list is not indexed.
		String baseTemplate = listInfo != null ? StringUtils.getOrDefault(listInfo.getProperty("other:baseTemplate"), "100") : null;
		boolean isStandard = SystemFieldNames.isReservedField(column.fieldName, baseTemplate);
		column.extraProps.put("IsStandardColumn", StringUtils.toText(isStandard));

		// Editing, search and filter start off; only a column with REST field metadata can turn
		// them back on below.
		resetColumnFlags(column);

		if (viewFieldsProvider != null)
		{
			String key = StringUtils.normalizeKey(column.entityKey);
			Hashtable hashtable = viewFieldsProvider.getTables();
			Hashtable fields = (Hashtable) hashtable.get(key);
			if (fields != null && fields.containsKey(column.fieldName))
			{
				field = (FieldInfo) fields.get(column.fieldName);

				if (shouldSkipField(
					field,
					listInfo,
					column.fieldName))
				{
					// A dropped column's lowercase display name is removed from processedNames,
					// keeping that set in step with the columns actually added.
					processedNames.remove(column.displayName.toLowerCase());
					return;
				}

				column.sortable = field.isSortable();
				column.orderable = field.isOrderable();
				column.special = field.isReadOnly();
				if (useDisplayNames)
				{
					// A predefined field shown as "Title" whose internal name is not Title is
					// dropped, so only the real Title field carries that display name.
					boolean predefinedTitle = field.isPredefined()
						&& StringUtils.equalsIgnoreCase(field.getDisplayName(), "Title")
						&& !StringUtils.equalsIgnoreCase(column.fieldName, "Title");
					if (predefinedTitle)
					{
						processedNames.remove(column.displayName.toLowerCase());
						return;
					}

					// A case-only difference takes the field's own casing; a different display
					// name replaces the old one, which is first removed from processedNames.
					if (StringUtils.equalsIgnoreCase(column.displayName, field.getDisplayName()))
					{
						column.displayName = field.getDisplayName();
					}
					else
					{
						processedNames.remove(column.displayName.toLowerCase());
						column.displayName = super.formatName(field.getDisplayName());
					}

					column.description = field.getDescription();
				}

				// Type code "10" maps to 3. "17" gets a code from the field's type name only when
				// ResolveCalculatedTypes is set; otherwise the column keeps its code.
				if (StringUtils.equalsIgnoreCase(field.getTypeCode(), "10"))
				{
					column.typeCode = 3;
				}
				else if (StringUtils.equalsIgnoreCase(field.getTypeCode(), "17"))
				{
					if (resolveCalculatedTypes)
					{
						column.typeCode = SharepointAuth.getFieldTypeCode(field.getTypeName());
					}
				}

				// With lookup display columns enabled, the Edit field is not added.
				if (includeLookupDisplayColumns && StringUtils.equalsIgnoreCase(column.fieldName, "Edit"))
				{
					processedNames.remove(column.displayName.toLowerCase());
					return;
				}

				if (field instanceof LookupFieldInfo)
				{
					// The lookup kind is recorded on the client, and multi-value lookups cannot be
					// sorted.
					if (((LookupFieldInfo) field).isMulti())
					{
						client.setProperty("other:lookupType", "MULTI");
						column.sortable = false;
					}
					else
					{
						client.setProperty("other:lookupType", "SIMPLE");
					}
				}

				column.editable = !field.isReadOnly(); // a field SharePoint lets write (ReadOnlyField false) is not read-only
				if (!StringUtils.isEmpty(field.allowedValues))
					column.extraProps.put("other:allowedValues", field.allowedValues); // AllowedValuesValidator checks the values written
				column.setFilterable(!field.isReadOnly());
				column.setSearchable(!field.isReadOnly());
			}
		}

		// Columns excluded by default stay in the metadata but are marked hidden.
		boolean isDefault = ((SharepointAuth.ExcludedFields) null).isDefaultExcluded(column.entityKey);
		if (isDefault)
		{
			column.hidden = true;
		}

		applyStatusDispFix(column);

		if (((SharepointAuth.ExcludedFields) null).isDefaultExcluded(column.entityKey) && !column.required)
		{
			column.sortable = false;
		}

		// Name styling runs after all renaming above, so it applies to the final display name.
		if (useSimpleNames)
		{
			column.displayName = StringUtils.toSimpleName(column.displayName);
		}
		else
		{
			column.displayName = StringUtils.toDisplayName(column.displayName);
		}

		if (column.typeNames.contains("FieldGeolocationValue"))
		{
			column.special = true;
		}

		// For a modified column of type code 93, its sortable and orderable flags are published on
		// the client as the time-check settings.
		if (StringUtils.equalsIgnoreCase(column.fieldName, "modified") && column.typeCode == 93)
		{
			client.setProperty("other:isTimeCheckColumn", StringUtils.toText(column.sortable));
			client.setProperty("other:canOrderTimeCheckColumn", StringUtils.toText(column.orderable));
		}

		super.addColumn(column);

		// The display-value companion is added after the base column. Its name, the final display
		// name plus "_DisplayValue", is then recorded in processedNames.
		if (field != null && includeLookupDisplayColumns && field instanceof LookupFieldInfo)
		{
			LookupFieldInfo lookupField = (LookupFieldInfo) field;
			if (lookupField.hasDisplayValue())
			{
				// Lookups showing the title read Title aimed at this column. Others read the
				// lookup field, aimed at the alias when there is one and otherwise at this column.
				if (lookupField.isDisplayTitle())
				{
					addDisplayValueColumn(
						column,
						"Title",
						column.fieldName,
						lookupField.isMulti(),
						isStandard);

					processedNames.add((column.displayName + "_DisplayValue").toLowerCase());
				}
				else
				{
					addDisplayValueColumn(
						column,
						lookupField.getLookupFieldName(),
						lookupField instanceof AliasedNode ? ((AliasedNode) lookupField).getAlias() : column.fieldName,
						lookupField.isMulti(),
						isStandard);

					processedNames.add((column.displayName + "_DisplayValue").toLowerCase());
				}
			}
		}
	}

	private void resetColumnFlags(ColumnMetadata column)
	{
		column.editable = false;
		column.setSearchable(false);
		column.setFilterable(false);
	}

	@Override
	protected void addFields(
		QueryContext queryContext,
		RequestContext context,
		String tableName,
		EntityType entityType,
		EntityContext entityContext,
		ReadOptions readOptions,
		String option)
		throws ProtocolException
	{
		// Id fields are hidden and skipped, and Boolean fields are made visible, before the fields
		// reach the base class.
		for (ViewField viewField : entityType.fields)
		{
			if (StringUtils.equalsIgnoreCase(viewField.name, "Id"))
			{
				viewField.hidden = true;
				continue;
			}

			if (StringUtils.equalsIgnoreCase(viewField.typeName, "Edm.Boolean"))
			{
				viewField.hidden = false;
			}
		}

		// A table name that is an indexed entity goes to the base class under its list name.
		// Failing that, the entity type's name is used, and lists flagged other:islist go through
		// addListFields. When neither name is indexed, no fields are added.
		if (entityLists.containsKey(tableName))
		{
			super.addFields(
				queryContext,
				context,
				entityLists.get(tableName).getName(),
				entityType,
				entityContext,
				readOptions,
				option);
		}
		else if (entityLists.containsKey(entityType.entityName))
		{
			boolean isList = StringUtils.toBoolean(
				entityLists.get(entityType.entityName).getProperty("other:islist"),
				false);

			if (isList)
			{
				addListFields(
					queryContext,
					entityLists.get(entityType.entityName).getName(),
					entityType,
					entityContext,
					readOptions,
					option);
			}
			else
			{
				super.addFields(
					queryContext,
					context,
					entityLists.get(entityType.entityName).getName(),
					entityType,
					entityContext,
					readOptions,
					option);
			}
		}
	}

	private void applyStatusDispFix(ColumnMetadata column)
	{
		ListInfo listInfo = entityLists.get(column.listKey);
		// Only StatusDisp columns of an indexed list with base template "160" lose search, sort
		// and order.
		if (listInfo != null
			&& StringUtils.equalsIgnoreCase(listInfo.getProperty("other:baseTemplate"), "160")
			&& StringUtils.equalsIgnoreCase(column.fieldName, "StatusDisp"))
		{
			column.searchable = false;
			column.sortable = false;
			column.orderable = false;
		}
	}

	private boolean isHiddenViewField(ViewField viewField, ListInfo listInfo)
	{
		// A field counts as hidden in these cases: the list has no viewFields property, its table
		// or the field is missing from viewFieldsProvider, or its view name is not in the
		// comma-separated list.
		String viewFields = listInfo.getProperty("other:viewFields");
		if (StringUtils.isEmpty(viewFields))
		{
			return true;
		}

		String key = StringUtils.normalizeKey(listInfo.getName());
		Hashtable hashtable = viewFieldsProvider.getTables();
		Hashtable fields = (Hashtable) hashtable.get(key);
		if (fields == null)
		{
			return true;
		}

		FieldInfo field = (FieldInfo) fields.get(viewField.name);
		if (field == null)
		{
			return true;
		}

		return !isFieldInList(
			field.getViewName(),
			StringUtils.split(viewFields, ","));
	}

	private boolean shouldSkipField(
		FieldInfo field,
		ListInfo listInfo,
		String fieldName)
	{
		// Lists with view fields are never skipped here; appendField filters them by the view
		// instead.
		if (SharepointAuth.hasViewFields(listInfo))
		{
			return false;
		}

		if (!showHiddenColumns && field.isHidden())
		{
			return true;
		}

		// Names ending in ID, in any case, are kept even when predefined columns are hidden.
		if (!showPredefinedColumns && !StringUtils.endsWithIgnoreCase(fieldName, "ID") && field.isPredefined())
		{
			return true;
		}

		return false;
	}

	private boolean isFieldInList(String name, String[] names)
	{
		// Example: "odata_Title" is compared as "Title", and "ID" counts as listed whatever the
		// view holds.
		if (StringUtils.startsWithIgnoreCase(name, "odata_", true))
		{
			name = name.substring("odata_".length());
		}

		return StringUtils.contains(
			names,
			name,
			true) || "ID".equals(name);
	}

	private void addDisplayValueColumn(
		ColumnMetadata column,
		String fieldName,
		String target,
		boolean multi,
		boolean isStandard)
		throws ProtocolException
	{
		ColumnMetadata displayColumn = new ColumnMetadata();
		displayColumn.extraProps = new Hashtable<String, Object>();
		displayColumn.entityKey = column.entityKey;
		displayColumn.listKey = column.listKey;
		displayColumn.parentId = column.parentId;
		displayColumn.displayName = column.displayName + "_DisplayValue";
		displayColumn.fieldName = fieldName;
		displayColumn.displayValue = true;
		displayColumn.searchable = true;
		displayColumn.special = true;
		// A target ending in "Id" is cut at the last "Id", so "AuthorId" becomes "Author".
		displayColumn.target = StringUtils.endsWith(target, "Id", false)
			? target.substring(0, target.lastIndexOf("Id"))
			: target;

		// Multi-value lookups are never sortable, and single ones copy the parent's flag. The
		// column is typed Edm.String and ends up not editable, filterable or searchable.
		displayColumn.sortable = multi ? false : column.sortable;
		displayColumn.typeCode = EdmTypes.getTypeCode("Edm.String");
		client.setProperty("other:lookupType", multi ? "MULTI" : "SIMPLE");
		displayColumn.extraProps.put("IsStandardColumn", StringUtils.toText(isStandard));
		displayColumn.editable = false;
		displayColumn.setFilterable(false);
		displayColumn.setSearchable(false);

		super.addColumn(displayColumn);
	}

	@Override
	public void appendField(
		List<ColumnMetadata> columns,
		QueryContext queryContext,
		String name,
		EntityType entityType,
		ViewField viewField,
		String parentName,
		String alias,
		boolean nested,
		String path,
		Hashtable<String, Boolean> seenFields,
		String entityName)
		throws ProtocolException
	{
		ListInfo listInfo = entityLists.get(entityName);
		// Only lists with view fields filter here; a field outside the view is not appended at
		// all.
		if (SharepointAuth.hasViewFields(listInfo) && isHiddenViewField(
			viewField,
			listInfo))
		{
			return;
		}

		super.appendField(
			columns,
			queryContext,
			name,
			entityType,
			viewField,
			parentName,
			alias,
			nested,
			path,
			seenFields,
			entityName);
	}

	@Override
	public String describe()
	{
		return "";
	}
}
