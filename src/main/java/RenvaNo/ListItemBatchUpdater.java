/*
 * Creates list items from request inputs and writes output rows for the items returned. It builds
 * either one item from paired name/value inputs, or several items from the itemcount, fieldname
 * and format inputs. execute prepares a SharePointListRequest, registers this object as its
 * handler, and calls createItem. handleRow then gets each returned row. The itemCount field that
 * execute sets decides which output shape handleRow writes.
 */
package RenvaNo;

public class ListItemBatchUpdater implements ServiceHandler, Describable
{
	/**
	 * Stays -1 unless an itemcount input is present and parses, and handleRow relies on that. An
	 * unparseable itemcount also leaves -1, so no items are built in that branch.
	 */
	private int itemCount = -1;
	
	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		SharePointListRequest listRequest = new SharePointListRequest(this);
		SharePointHelper.prepare(command, listRequest);

		if (StringUtils.isPlatformHttpClientEnabled())
		{
			StringUtils.applyPlatformSettings(command, (String[]) null);
			listRequest.addOption("UsePlatformHTTPClient=true");
		}

		SharePointHelper.requireNonEmptyInput("list", command);

		try
		{
			listRequest.setListName(command.getInput("list"));
			if (!StringUtils.isEmpty(command.getInput("continueonerror")))
			{
				listRequest.addOption("continueonerror=" + command.getInput("continueonerror"));
			}
		}
		catch (ServiceException e)
		{
			SharePointHelper.handleError(command, listRequest, e);
			throw e;
		}

		int nameCount = command.getInputCount("name");
		int valueCount = command.getInputCount("value");
		// Checked before any item is built. For example, two name inputs with three value inputs
		// fail here.
		if (nameCount != valueCount)
		{
			throw OperationErrorFactory.createError("Your parameter names and values must contain the same number of entries.");
		}

		try
		{
			if (!StringUtils.isEmpty(command.getInput("subfolder")))
			{
				listRequest.addOption("Subfolder=" + command.getInput("subfolder"));
			}

			if (!StringUtils.isEmpty(command.getInput("itemcount")))
			{
				/** Support multi */
				this.itemCount = StringUtils.toInt(command.getInput("itemcount"), -1);

				// Every item reuses the same fieldname and format lists. The value for item idx
				// comes from input index idx of that field's own input, so with idx 2 the field
				// Title reads the third Title input.
				for (int idx = 0; idx < this.itemCount; idx++)
				{
					listRequest.addItem();

					// The flag is set to the number of fieldname inputs and then serves as the
					// bound of the inner loop.
					listRequest.setItemFlag(idx, command.getInputCount("fieldname"));
					for (int ii = 0; ii < listRequest.getItemFlag(idx); ii++)
					{
						String name = command.getInput("fieldname", ii);
						String value = command.getInput("format", ii);

						listRequest.setItemMode(idx, ii);
						listRequest.setItemName(idx, name);
						// If an attr_-prefixed input exists for the field, its value is read
						// instead of the plain input, while the item name keeps the plain field
						// name.
						if (command.getParameters().getValues("attr_" + name).length > 0)
						{
							name = "attr_" + name;
						}

						// An empty format entry defaults to "String" for the conversion.
						listRequest.setItemValue(idx, SharePointHelper.convertValue(command.getInput(name, idx), StringUtils.defaultIfEmpty(value, "String")));
					}
				}
			}
			else
			{
				listRequest.addItem();

				// This is the index of the item just added, which is 0 on a fresh request.
				int idx = listRequest.getItemCount() - 1;
				listRequest.setItemFlag(idx, valueCount);
				for (int ii = 0; ii < valueCount; ii++)
				{
					String value = SharePointHelper.convertValue(command.getInput("value", ii), command.getInput("format", ii));
					listRequest.setItemMode(idx, ii);
					listRequest.setItemName(idx, command.getInput("name", ii));
					listRequest.setItemValue(idx, value);
				}
			}

			listRequest.addOption("ReturnItems=True");
			listRequest.setHandler(this);

			listRequest.createItem();
		}
		catch (ServiceException e)
		{
			// In multi-item mode an error only goes to handleError, and execution continues to
			// complete. In single-item mode throwPlatformError is also called.
			SharePointHelper.handleError(command, listRequest, e);

			if (StringUtils.isEmpty(command.getInput("itemcount")))
			{
				SharePointHelper.throwPlatformError(command, e);
			}
		}

		SharePointHelper.complete(command, listRequest);
	}

	@Override
	public String getDescription()
	{
		return "";
	}

	@Override
	public void handleRow(RequestContext command) throws ServiceException
	{
		PropertyBag row = command.getCurrentRow();
		String vfield = row.getValue("ows_id");
		String code = row.getValue("errorcode");
		String msg = row.getValue("errortext");

		// itemCount above -1 means execute saw an itemcount input that parsed, so each row gets a
		// success or error status.
		if (this.itemCount > -1)
		{
			writeResultStatus(command, vfield, code, msg);
		}
		else
		{
			writeItemResult(command, vfield, row);
		}
	}

	private void writeResultStatus(RequestContext command, String vfield, String code, String msg) throws ServiceException
	{
		// An empty error text counts as success, whatever the error code holds.
		if (StringUtils.isEmpty(msg))
		{
			command.setOutput("Success", "true");
			command.setOutput("id", vfield);
		}
		else
		{
			command.setOutput("id", null);
			command.setOutput("Success", "false");
			command.setOutput("ErrorStatusCode", code);
			command.setOutput("ErrorMessage", msg);
		}
		command.emitRow();
	}

	private void writeItemResult(RequestContext command, String vfield, PropertyBag row) throws ServiceException
	{
		// Emits one row after setting the affected-row count. It then emits a second row after
		// setting id, title and result.
		command.setOutput("@affectedrows", "1");
		command.emitRow();
		command.setOutput("id", vfield);
		command.setOutput("title", row.getValue("ows_title"));
		command.setOutput("result", "true");
		command.emitRow();
	}
}
