package RenvaNo;

/**
 * Creates a new SharePoint list from the specified template and, if a column list is given,
 * adds those columns. If a step fails, a fallback procedure is run with the same input.
 */
public class ListTemplateProcessor implements Describable
{
    //#region Methods

    /**
     * Runs the procedure associated with this class.
     *
     * @command A RequestContext object being executed.
     */
    @Override
    public void execute(RequestContext command)
        throws ServiceException
    {
        // The output row starts as a copy of the inputs and is the row handed to both ColumnUpdate
        // and FallbackProcedure, so every column value and flag written below travels with the
        // original inputs.
        _outputRow = command.createOutput();
        StringUtils.copyInputs(command.getInputs(), _outputRow, false);
        ExecutionContext context = new ExecutionContext(this);
        SharePointHelper.configureConnection(command, context);

        // The platform HTTP client setting is applied to both the command and the execution
        // context so that both send their calls through the same client.
        if (StringUtils.usePlatformHttpClient())
        {
            StringUtils.applyPlatformClient(command, (String[])null);
            context.applySetting("UsePlatformHTTPClient=true");
        }

        String listName = command.getInput("list");
        boolean created = false;

        try
        {
            String description = command.getInput("description");

            // When no "template" input is given, "GenericList" is used; the template name is
            // resolved to a numeric id before the list is created.
            int listTemplateId = (int)Converter.toNumber(SharePointHelper.getListTemplateId(SharePointHelper.getInputOrDefault("template", command, "GenericList")));
            context.createList(listName, description, listTemplateId);
            // This is set only after createList returns, so a failure while creating the list
            // never triggers the fallback.
            created = true;

            ((ClientConnection)command.getVariable("connection")).refreshMetadata();

            // With no column list the procedure ends here with Success true, and the column step
            // below is never reached.
            if (StringUtils.isNullOrEmpty(command.getInput("columns")))
            {
                this.setSuccess(command, true);
                return;
            }
        }
        catch ( Exception error)
        {
            // The fallback runs before the error is reported, so it still runs when
            // throwPlatformError propagates.
            if (created)
                this.runFallback(command);

            SharePointHelper.handleError(command, context, error);
            SharePointHelper.throwPlatformError(command, error);

            // Reached only if throwPlatformError returns without throwing.
            this.setSuccess(command, false);
            return;
        }

        //Update columns, if specified by the input argument

        try
        {
            if (!StringUtils.isNullOrEmpty(command.getInput("columns")))
            {
                PropertyBag[] requests = ColumnReader.parse(((ClientConnection)command.getVariable("connection")).getSettings(), command.getInput("columns"),
                                                        "Columns", "", true, true);

                // Column i of the parsed list goes to index i of each output field, and a missing
                // value becomes an empty string; MaxLength is filled from the "ColumnSize" key.
                for (int i = 0; i < requests.length; i++)
                {
                    _outputRow.setAt("ColumnName", StringUtils.valueOrDefault(requests[i].get("ColumnName"), ""), i);
                    _outputRow.setAt("DisplayName", StringUtils.valueOrDefault(requests[i].get("DisplayName"), ""), i);
                    _outputRow.setAt("DefaultValue", StringUtils.valueOrDefault(requests[i].get("DefaultValue"), ""), i);
                    _outputRow.setAt("ColumnType", StringUtils.valueOrDefault(requests[i].get("ColumnType"), ""), i);
                    _outputRow.setAt("MaxLength", StringUtils.valueOrDefault(requests[i].get("ColumnSize"), ""), i);
                    _outputRow.setAt("PrimaryKey", StringUtils.valueOrDefault(requests[i].get("PrimaryKey"), ""), i);
                    _outputRow.setAt("ReadOnly", StringUtils.valueOrDefault(requests[i].get("ReadOnly"), ""), i);
                    _outputRow.setAt("Required", StringUtils.valueOrDefault(requests[i].get("Required"), ""), i);
                }

                // Marks the nested call as an internal procedure call.
                _outputRow.set("internalProcedureCall", "true");

                ((ContextRequest)command).invoke(new ColumnUpdate(), _outputRow);

                // A missing or unparseable "Success" result counts as false and triggers the
                // fallback.
                if (StringUtils.parseBoolean(command.getResult().get("Success"), false))
                    this.setSuccess(command, true);
                else
                {
                    this.runFallback(command);
                    this.setSuccess(command, false);
                }
            }
        }
        catch (Exception error)
        {
            // Success is set to false before the error is reported, so the output holds false even
            // when the throw below propagates.
            this.runFallback(command);
            this.setSuccess(command, false);

            SharePointHelper.handleError(command, context, error);
            SharePointHelper.throwPlatformError(command, error);
        }
    }

    /**
     * Passes the input parameters to the fallback procedure for execution.
     *
     * @command A request context that is passed to the fallback procedure.
     */
    private void runFallback(RequestContext command)
        throws ServiceException
    {
        // The fallback's own ServiceException is swallowed, so the caller sees the error from the
        // failed step.
        _outputRow.set("internalProcedureCall", "true");
        try
        {
            ((ContextRequest)command).invoke(new FallbackProcedure(), _outputRow);
        }
        catch (ServiceException fallbackError)
        {
            // the step's own error is the one reported
        }
    }

    /**
     * For internal use.
     *
     * <p>Sets the result for this procedure in a request context.</p>
     * <p>Do not call this method.</p>
     *
     * @command A RequestContext object being executed.
     * @value A boolean value indicating whether the command succesfully executed.
     */
    private void setSuccess(RequestContext command, boolean value)
        throws ServiceException
    {
        command.setOutput("Success", value ? "true" : "false");
        // Flushing right away makes the result visible before any error is thrown afterwards.
        command.flush();
    }

    /**
     * Retrieves the object name associated with this instance.
     *
     * @return Name.
     */
    @Override
    public String getName()
    {
        // Always returns an empty name.
        return "";
    }

    //#endregion

    //#region Fields

    private PropertyBag _outputRow;

    //#endregion
}
