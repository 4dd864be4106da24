/*
 * Lists the fields of a named list by sending a GET for its Fields collection. The
 * XmlResponseParser is given this handler as its callback, and processFieldInfo turns each field's
 * key/value pairs into one output row. execute stores the request and baseTemplate that
 * processFieldInfo later reads, so it must run before any callback.
 */
package RenvaNo;

import java.util.HashMap;

public class ListFieldsHandler implements Describable, FieldInfoCallback
{
	/**
	 * Entry point of the class.
	 */
	public void execute(RequestContext request) throws ServiceException
	{
		// Kept in a field because processFieldInfo gets only the field info; the cast requires the
		// context to be a Command.
		this.request = (Command) request;
		baseTemplate = request.getString("other:baseTemplate");
		
		XmlResponseParser parser = new XmlResponseParser(this, false);

		SharePointRestClient connection = new SharePointRestClient(request, parser);
		connection.configure();

		String listName = request.getString("list");
		// Checked after the client is configured but before any request is sent.
		if (StringUtils.isBlank(listName))
		{
			throw OperationErrorFactory.create("The list must be specified.");
		}

		// The list name is passed through escapeQuotes because it sits inside the quoted
		// getbytitle('...') segment; list Tasks yields <web api
		// url>/lists/getbytitle('Tasks')/Fields.
		String url = StringUtils.formatMessage(
			connection.getWebApiUrl() + "/lists/getbytitle('{0}')/Fields",
			connection.escapeQuotes(new String[] { listName }));

		connection.sendRequest(request, url, "GET", null);

		// If the parser recorded an error, it is thrown once sendRequest has returned.
		if (parser.buildError() != null)
		{
			throw parser.buildError();
		}
	}

	/**
	 * Gets the help string.
	 * @return The help string.
	 */
	public String getHelp()
	{
		String help = "";
		return help;
	}

	/**
	 * Processes a field info.
	 * @param info The field info.
	 */
	public void processFieldInfo(FieldDescriptor info) throws ServiceException
	{
		// These values are only gathered in the loop and written after it, because whether they
		// are used depends on TypeAsString, which can appear at any position.
		String sspId = null;
		String termSetId = null;
		String anchorId = null;
		String type = null, cType = null;

		// keys and values are parallel: values.get(i) belongs to keys.get(i). Names compare in any
		// case, and keys not listed here are ignored.
		for (int i = 0; i < info.keys.size(); i++)
		{
			if (StringUtils.equalsIgnoreCase("TypeAsString", (String)info.keys.get(i)))
			{
				type = (String)info.values.get(i);
				request.setOutput("type", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("MaxLength", (String)info.keys.get(i)))
			{
				request.setOutput("columnsize", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("Title", (String)info.keys.get(i)))
			{
				request.setOutput("displayname", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("InternalName", (String)info.keys.get(i)))
			{
				String internalName = (String)info.values.get(i);
				request.setOutput("name", internalName);
				
				// Whether the column counts as standard depends on both its internal name and the
				// list's baseTemplate.
				boolean isStandard = SystemFieldNames.isReservedField(internalName, baseTemplate);
				request.setOutput("IsStandardColumn", StringUtils.toBooleanString(isStandard));
				
				// Only the internal name "id", in any case, is marked as the key.
				if (StringUtils.equalsIgnoreCase("id", internalName)) //$NON-NLS-1$
				{
					request.setOutput("iskey", "true");
				}
				else
				{
					request.setOutput("iskey", "false");
				}
			}
			else if (StringUtils.equalsIgnoreCase("Required", (String)info.keys.get(i)))
			{
				request.setOutput("isrequired", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("Hidden", (String)info.keys.get(i)))
			{
				request.setOutput("hidden", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("ReadOnlyField", (String)info.keys.get(i)))
			{
				request.setOutput("readonly", (String)info.values.get(i));
			}
			else if (StringUtils.equalsIgnoreCase("FromBaseType", (String)info.keys.get(i)))
			{
				request.setOutput("frombasetype", (String)info.values.get(i));
			}
			//Managed Metadata column properties
			else if (StringUtils.equalsIgnoreCase("SspId", (String)info.keys.get(i)))
			{
				sspId = (String)info.values.get(i);
			}
			else if (StringUtils.equalsIgnoreCase("TermSetId", (String)info.keys.get(i)))
			{
				termSetId = (String)info.values.get(i);
			}
			else if (StringUtils.equalsIgnoreCase("AnchorId", (String)info.keys.get(i)))
			{
				anchorId = (String)info.values.get(i);
			}
			else if (StringUtils.equalsIgnoreCase("OutputType", (String)info.keys.get(i)))
			{
				cType = (String)info.values.get(i);
			}
		}

		// Set the type again depending on the column type
		if (StringUtils.equalsIgnoreCase(type, "TaxonomyFieldType")) //$NON-NLS-1$
		{
			// The three managed-metadata outputs are written only for TaxonomyFieldType columns
			// and may be null if their keys were absent.
			request.setOutput("termstoreid", sspId); //$NON-NLS-1$
			request.setOutput("termsetid", termSetId); //$NON-NLS-1$
			request.setOutput("anchorid", anchorId); //$NON-NLS-1$
		}
		else if (StringUtils.equalsIgnoreCase(type, "Calculated")) //$NON-NLS-1$
		{
			// Overwrites the earlier type output: OutputType goes through substringFrom(cType, 2)
			// and NameDecoder and is wrapped in parentheses, giving Calculated(<decoded output
			// type>).
			request.setOutput("type", type + "(" + NameDecoder.decodeName(StringUtils.substringFrom(cType, 2)) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		// Called once per field, so each field of the list becomes its own row.
		request.complete();
	}

	private Command request;
	private String baseTemplate = "";

	private static HashMap cachedFields = null;
}
