/*
 * Describes the columns of a SharePoint list. execute configures a connection, registers this
 * object as its handler and requests the list named by the "list" input. processRow receives each
 * row delivered to the handler and turns it into a ListField in the shared fields list. Once the
 * request returns, execute reorders those fields and writes one output row per field.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Collections;

public class SharePointFieldReader implements ServiceHandler, Describable {
	private RequestContext context;
	
	private ExecutionContext listService;

	// All of the columns for the given schema (or list) 
	private ArrayList<ListField> fields = new ArrayList<ListField>();

	/**
	 * Makes sure the regional settings are copied only from the first row this instance receives.
	 */
	private boolean baseOptionsLoaded = false;
	
	/**
	 * Execute the requested SharePoint service operation.
	 * @param command The command requesting execution of the SharePoint operation.
	 * @throws ServiceException Thrown if a service error occurs.
	 */
	@Override
	public void execute(RequestContext command)
			throws ServiceException {
	    this.context = command;
	    
	    // The base template type is needed later to decide whether a column name counts as a
	    // standard column.
	    String tmplType = context.getInput("other:baseTemplate");
	    
	    listService = new ExecutionContext(this);
	    SharePointHelper.configureConnection(command, listService);
	    if (StringUtils.usePlatformHttpClient()) {
			StringUtils.applyPlatformSettings(command, (String[]) null);
			listService.addConfig("UsePlatformHTTPClient=true");
		}
		
	    // The list name is checked before any request is made.
	    SharePointHelper.requireNonEmptyInput("list", command);
	    try {
	        listService.setHandler(this);
			listService.getList(command.getInput("list"));
			
		} catch (ServiceException ex) {
		    // If these helpers return, a non-query command gets Success=false, and the fields
		    // collected before the failure are still written below.
		    SharePointHelper.handleError(command, listService, ex);
		    SharePointHelper.throwPlatformError(command, ex);
		    QueryCommand query = (QueryCommand)command.getAttribute("query");
		    if (query.isNonQuery()) {
		        command.setOutput("Success", "false");
		    }
        }
	    
	    fields = orderFields(fields);
	    	    
	    for (int i = 0; i < fields.size(); i++)
	    {
	        ListField df = null;
		    df = fields.get(i);	    
		    context.setOutput("name",df.name);
		    
		    // A calculated column reports its result type as well, so Calculated with result
		    // Number becomes "Calculated_Number"; with an empty result type it stays "Calculated".
		    if (df.type.equals("Calculated") && !df.resultType.equals("")) {
		        context.setOutput("type",df.type + "_" +df.resultType);
		    } else {
		        context.setOutput("type",df.type);
		    }
		    
		    // Term store, term set and anchor ids are output only for taxonomy columns.
		    if (df.type.equals("TaxonomyFieldType"))
		    {
		    	context.setOutput("termstoreid",df.termStoreId);
		    	context.setOutput("termsetid",df.termSetId);
		    	context.setOutput("anchorid",df.anchorId);
		    	
		    }
		    context.setOutput("columnsize", "" + df.maxLength);
		    context.setOutput("displayname",df.displayName);	    
		    context.setOutput("isrequired",""+df.required);
		    context.setOutput("hidden",""+df.hidden);
		    context.setOutput("iskey",""+df.primaryKey);
		    context.setOutput("readonly",""+df.readOnly);
		    context.setOutput("frombasetype",""+df.fromBaseType);
		    context.setOutput("filterable",""+df.filterable);
		    context.setOutput("allowedvalues", df.allowedValues);
		    context.setOutput("IsStandardColumn", StringUtils.toBoolString(SystemFieldNames.isReservedField(df.name, tmplType)));
		    
		    // Commits the outputs set above as one row keyed by the column name.
		    context.writeRow(df.name,"");
		}
	
	    SharePointHelper.afterConnect(command, listService);
	}


	/**
	 * Get the path.
	 * @return The path.
	 */
	@Override
	public String getPath() {		
		return "";
	}
		
	// Key columns (and the "id" column) first, the other columns sorted after them
	private ArrayList<ListField> orderFields(ArrayList<ListField> iFields) 
	{
		// Any column flagged as a key, or named "id" in any letter case, is marked as a key. Each
		// key is then inserted at index 0, so keys end up in reverse of the order they were found:
		// keys A then B give B, A, followed by the other columns sorted by ListField's natural
		// ordering.
		ArrayList<ListField> PrimaryKeys = new ArrayList<ListField>();
		ArrayList<ListField> OtherFields = new ArrayList<ListField>();
		
		for (ListField col : iFields) {
			if (col.primaryKey || StringUtils.equalsIgnoreCase(col.name, "id")) {
				col.primaryKey = true;
				PrimaryKeys.add(col);
			}
			else {
				OtherFields.add(col);
			}
		}
		
		// sort the other fields
		Collections.sort(OtherFields);
		for (ListField col : PrimaryKeys) { 
			OtherFields.add(0, col);
		}
		return OtherFields;
	}
	
	@Override
	public void processRow(RequestContext command) throws ServiceException
	{
	    PropertyBag tmpRow = command.getRow();
	    
		// Language, locale, calendar type, time zone and sort order are read from the first row
		// only and stored on the execution context; a missing or non-numeric value becomes 0.
		if (!baseOptionsLoaded) {
			baseOptionsLoaded = true;
			listService.language = StringUtils.toInt(tmpRow.get("language"), 0);
		    listService.locale = StringUtils.toInt(tmpRow.get("locale"), 0);
		    listService.calendarType = StringUtils.toInt(tmpRow.get("calendertype"), 0);
		    listService.timeZone = StringUtils.toInt(tmpRow.get("timezone"), 0);
		    listService.sortOrder = StringUtils.toInt(tmpRow.get("sortorder"), 0);
		}
	    
	    String calculatedResultType = tmpRow.get("ResultType");
	    
	    ListField fld = new ListField();
	    
	    fld.type = tmpRow.get("Type");
	    
	    if (StringUtils.equalsIgnoreCase("calculated", tmpRow.get("type")) && !StringUtils.isNullOrEmpty(calculatedResultType)) 
	    {
	    	fld.resultType = calculatedResultType;
	    } 
	    else if (StringUtils.equalsIgnoreCase("TaxonomyFieldType", tmpRow.get("type")))
	    {
	    	// Scans the customization property names. When a name's value is SSpId, TermSetId or
	    	// AnchorId, the sibling ".value" entry is taken, so "property1.name" = "TermSetId"
	    	// reads "property1.value". A later match overwrites an earlier one.
	    	String[] vals = tmpRow.findNames("customization.arrayofproperty.property*.name");
	    	 for (String val : vals)
	         {				 
				fld.termStoreId = StringUtils.equalsIgnoreCase(tmpRow.get(val), "SSpId") ? tmpRow.get(StringUtils.replace(val , ".name", ".value")) : fld.termStoreId;
				fld.termSetId = StringUtils.equalsIgnoreCase(tmpRow.get(val), "TermSetId") ? tmpRow.get(StringUtils.replace(val , ".name", ".value")) : fld.termSetId;
				fld.anchorId = StringUtils.equalsIgnoreCase(tmpRow.get(val), "AnchorId") ?  tmpRow.get(StringUtils.replace(val , ".name", ".value")) : fld.anchorId;
	         }	    		
	     } 
	    
	    
	    // Choices are joined with commas, so "Red" and "Blue" become "Red,Blue"; the value stays
	    // null when the column has no choices.
	    for (String choice : tmpRow.findNames("choices.choice*"))
	    	fld.allowedValues = fld.allowedValues == null ? tmpRow.get(choice) : fld.allowedValues + "," + tmpRow.get(choice);
	    fld.name = tmpRow.get("name");
	    fld.displayName = tmpRow.get("displayname");
	    fld.columnName = tmpRow.get("colname");
	    
	    fld.required = StringUtils.toBoolean(tmpRow.get("required"), false);
	    fld.hidden = StringUtils.toBoolean(tmpRow.get("hidden"), false);
	    fld.primaryKey = StringUtils.toBoolean(tmpRow.get("primarykey"), false);
	    fld.readOnly = StringUtils.toBoolean(tmpRow.get("readonly"), false);
	    fld.fromBaseType = StringUtils.toBoolean(tmpRow.get("frombasetype"), false);
	    fld.maxLength = StringUtils.toInt(tmpRow.get("maxlength"), 0); 
    
	    fld.filterable = StringUtils.toBoolean(tmpRow.get("frombasetype"), true);
	    
	    fields.add(fld);
	}
}
