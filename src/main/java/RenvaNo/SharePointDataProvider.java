package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
* Provides access to SharePoint service-specific features of the engine.
*
*/
public class SharePointDataProvider
{
    //#region Constructor

    /**
    * Initializes a new instance of the <c>SharePointDataProvider</c> class.
    *
    * @connection The default connection for this engine.
    */
    public SharePointDataProvider(ServerContext connection,
                                  SchemaConnection dataAccess)
    {
        // The logger is null when the server context has no client connection.
        _connectionSource = connection;
        _connection = connection.getClientConnection();
        _dataAccess = dataAccess;
        _logger = _connection == null ? null : _connection.getLogger();
    }

    //#endregion

    //#region Methods

    /**
    * Executes an ad-hoc command on SharePoint data.
    *
    * @return The request context prepared for execution.
    * @statement A CommandStatement object that specifies the procedure to execute and other parameters.
    * @result A ResultCollector object that receives the result of the commands execution.
    * @see OperationRunner
    */
    public RequestContext executeRequest(CommandStatement statement, ResultCollector result)
        throws ServiceException
    {
        // Double-checked creation: _processor is volatile, so a thread that sees it non-null also
        // sees a fully built processor. Only the thread that creates it uses the initial context;
        // every later call gets a fresh context.
        RequestContext context = null;

        if (_processor == null)
        {
            synchronized (_lock)
            {
                if (_processor == null)
                {
                    EngineProcessor processor = SharePointDataProvider.createProcessor(_connection);
                    context = processor.createInitialContext();
                    // Cleared before the processor is published through the volatile field, so no
                    // other thread sees a pending context on it.
                    processor.pendingContext = null;
                    _processor = processor;
                }
            }
        }

        if (context == null)
            context = _processor.createContext();

        RequestParameters parameters = ((ContextRequest)context).getParameters();

        // Every context returned from here runs in provider mode and provider scope.
        parameters.settings.providerMode = true;
        parameters.settings.providerScope = true;

        // The UseICoreConnectionInProvider option chooses whether the "connection" parameter holds
        // the server context or the client connection; code that reads that parameter gets a
        // different type in each case.
        if (_connection.getBoolean(ConnectionOption.UseICoreConnectionInProvider, false))
            parameters.set("connection", _connectionSource);
        else
            parameters.set("connection", _connection);

        parameters.set("dataaccess", _dataAccess);

        DiagnosticLogger logger = _connection == null ? null : _connection.getLogger();

        parameters.set("logger", logger);
        parameters.set("apicalllimiter", _connection.getApiCallLimiter());
        // Each request gets its own StateStore.
        parameters.set("statestore", new StateStore(logger));

        if (statement != null)
        {
            parameters.set("statement", statement.getText());

            ResultHolder subquery = statement.getQuery();
            // The query is cloned, so the request gets its own object rather than the statement's.
            QueryCommand query = subquery == null ? null : (QueryCommand)subquery.getConnection().clone();

            parameters.set("query", query);
            parameters.set("parameters", statement.getParameters());
            parameters.set("behavior", Integer.valueOf(statement.getBehavior()));
            parameters.set("queryid", subquery == null ? "" : subquery.getName());

            // The connection operation runs before the parameter operation.
            Operation[] operations={new ConnectionOperation(this.getConnection()), new ParameterOperation(query,statement.getParameters(),statement.getBehavior())};
            OperationRunner.run(parameters,operations);
        }

        if (result != null)
            parameters.setCallback(new ProgressCallback(result));

        // The statement's own option table is used and extended when it has one, and a new table
        // when there is none.
        Hashtable options = statement == null ? null : statement.getOptions();

        if (options == null)
            options = new Hashtable();

        if (statement != null)
        {
            // Command types 0 to 4 set "@x-http-method", replacing any value the caller put there;
            // other values leave the option unchanged. Example: command type 2 sends "MERGE".
            switch (statement.getCommandType())
            {
                case 0:
                    options.put("@x-http-method", "GET");
                    break;
                case 1:
                    options.put("@x-http-method", "POST");
                    break;
                case 2:
                    options.put("@x-http-method", "MERGE");
                    break;
                case 3:
                    options.put("@x-http-method", "DELETE");
                    break;
                case 4:
                    options.put("@x-http-method", "GETDELETED");
                    break;
                default:
                    break;
            }
        }

        // Options are applied last, after the statement's query and parameters have been set.
        RequestOptions.apply(parameters, options);

        return context;
    }

    /**
    * For internal use.
    *
    * <p>Retrieves the connection used for this instance.</p>
    *
    * @return A ClientConnection object that specifies the connection properties of the SharePoint service.</p>
    */
    public ClientConnection getConnection()
    {
        return _connection;
    }

    /**
    * For internal use.
    *
    * <p>Tests whether the configured schema name is valid. This is done by checking the
    * schema names registered in the <c>ScriptManager</c>.</p>
    */
    public void validateSchema()
        throws ServiceException
    {
        // Validation is skipped once the schema catalog is loaded. The name rule must match
        // getSchema: "SharePoint" is used when multiple schemas are supported, when no schema name
        // is set, or when the name equals the "CustomizedDefaultSchemaName" property.
        if (_schema == null)
        {
            String name;

            if (_connection.isEnabled(ConnectionOption.SupportsMultipleSchemas))
                name = "SharePoint";
            else
            {
                name = this.getConnection().getSchemaName();

                if (StringUtils.isNullOrEmpty(name) ||
                    StringUtils.areEqual(name, this.getConnection().getProperty("CustomizedDefaultSchemaName")))
                    name = "SharePoint";
            }

            // EnableScriptManagerValidation defaults to true; when it is false, an unregistered
            // name is allowed through.
            if (_connectionSource.getBoolean(ConnectionOption.EnableScriptManagerValidation, true) &&
                !SchemaCatalog.isRegistered(name))
            {
                throw ErrorFactory.create
                (ErrorCategory.RSB, "Script manager is not registered for schema '{0}'. Please check whether the schema is valid.", new Object[] { name });
            }
        }
    }

    /**
    * Retrieves the schema catalog for this instance.
    *
    * @return Schema catalog.
    */
    public SchemaCatalog getSchema()
        throws ServiceException
    {
        // Fast path without the lock; the catalog is resolved once under _lock and reused
        // afterwards.
        SchemaCatalog instance = _schema;

        if (instance != null)
            return instance;

        synchronized (_lock)
        {
            if (_schema == null)
            {
                String name;

                if (_connection.isEnabled(ConnectionOption.SupportsMultipleSchemas))
                    name = "SharePoint";
                else
                {
                    name = this.getConnection().getSchemaName();

                    if (StringUtils.isNullOrEmpty(name) ||
                        StringUtils.areEqual(name, this.getConnection().getProperty("CustomizedDefaultSchemaName")))
                        name = "SharePoint";
                }

                _schema = SchemaCatalog.forSchema(name);
            }

            return _schema;
        }
    }

    /**
    * Retrieves information about an internal object (RSD or SQL script).
    *
    * @name File name or resource path of the object.
    * @return An ObjectLocation representing the location of the internal object, or null.
    */
    public ObjectLocation parsePath(String name)
        throws ServiceException
    {
        // 7 combines all three lookup bits (4, 1 and 2), so every source is searched.
        return resolveObjectName(name, 7);
    }

    /**
    * Parses an internal or external object name and returns its location.
    *
    * @location The path or name of a RSD schema object or SQL stored procedure object.
    * @return An ObjectLocation indicating the type and location of the file.
    */
    public ObjectLocation resolveObjectName(String location, int flags)
        throws ServiceException
    {
        // Null or empty names give null without logging.
        if (StringUtils.isNullOrEmpty(location))
            return null;

        ObjectLocation result = new ObjectLocation();

        try
        {
            // A name without a parent resolves against the working directory, an absolute path
            // keeps its parent, and a relative parent is combined with the working directory. Any
            // exception here gives null.
            File item = new File(location);

            result.fileName = item.getName();

            String path = item.getParent();

            if (StringUtils.isNullOrEmpty(path))
                result.directory = this.getWorkingDirectory();
            else if (item.isAbsolute())
                result.directory = path;
            else
                result.directory = StringUtils.combinePath(this.getWorkingDirectory(), path, false);
        }
        catch (Exception e)
        {
            return null;
        }

        // Sources are tried in the order 4, 1, 2 and the first hit is returned. sourceKind is set
        // to the bit that matched; for example, flags 3 skips the schema definition and tries
        // files or resources before embedded scripts.
        if ((flags & 4) > 0)
        {
            SchemaDefinition schema = _connection.getSchemaDefinition();

            if (schema != null)
            {
                try
                {
                    String text = schema.getDefinition(result.fileName);

                    if (!StringUtils.isNullOrEmpty(text))
                    {
                        // Content from the schema definition has no directory; loadObject runs it
                        // from the content.
                        result.directory = null;
                        result.sourceKind = 4;
                        result.content = text;

                        return result;
                    }
                }
                catch (Exception e)
                {
                    // Failures in the schema definition and resource lookups are logged at level 5
                    // and fall through to the next source; a failure in the embedded script lookup
                    // propagates.
                    if (_logger != null)
                         _logger.log(
                            5, Messages.DEFAULT.resolve("Engine"), MessageFormatter2.format("Warning: {0}", new Object[] { StringUtils.getErrorMessage(e) }));
                }
            }
        }

        if ((flags & 1) > 0)
        {
            ResourceFinder resources = _connection.getResourceFinder();

            try
            {
                // With a resource finder present, the disk is never checked for this name.
                if (resources != null)
                {
                    String source = resources.getResource(result.fileName, false);

                    if (!StringUtils.isNullOrEmpty(source))
                    {
                        result.filePath = null;
                        result.content = source;
                        result.sourceKind = 1;

                        return result;
                    }
                }
                else
                {
                    String item = StringUtils.joinPath(result.directory, result.fileName);

                    if (StringUtils.fileExists(item))
                    {
                        // A file hit has a path and null content, so loadObject runs it with
                        // runFile.
                        result.filePath = item;
                        result.content = null;
                        result.sourceKind = 1;

                        return result;
                    }
                }
            }
            catch (Exception e)
            {
                if (_logger != null)
                     _logger.log(
                        5, Messages.DEFAULT.resolve("Engine"), MessageFormatter2.format("Warning: {0}", new Object[] { StringUtils.getErrorMessage(e) }));
            }
        }

        if ((flags & 2) > 0)
        {
            // The embedded lookup fails here with an error when validation is enabled and the
            // schema is not registered.
            this.validateSchema();

            String source = this.getSchema().getScript(result.fileName);

            if (!StringUtils.isNullOrEmpty(source))
            {
                result.filePath = null;
                result.content = source;
                result.sourceKind = 2;

                return result;
            }
        }

        // Reached when no source matched; the name is logged, shortened when possible, and null is
        // returned.
        if (_logger != null)
        {
            String shortName;

            try
            {
                 shortName = StringUtils.shortenName(result.fileName);
            }
            catch (IOException e)
            {
                 shortName = result.fileName;
            }

             _logger.log(
                 5, Messages.DEFAULT.resolve("Engine"), MessageFormatter2.format("Invalid object name '{0}'", new Object[] { shortName }));
        }

        return null;
    }

    /**
    * Retrieves a list containing the names of all objects available.
    *
    * @return A list containing the names of all object available.
    */
    public List<PropertyBag> listAllObjects()
        throws Exception
    {
        return this.listObjects(7);
    }

    /**
    * Retrieves a list containing the names of the objects available from the given sources.
    *
    * @return A list containing the names of the objects available.
    */
    public List<PropertyBag> listObjects(int lookup)
        throws Exception
    {
        // The same lookup bits as resolveObjectName: schema definitions, then resources or the
        // directory, then embedded scripts. Only .rsd and .rsb names that are not excluded are
        // listed.
        ObjectCollection result = new ObjectCollection();

        if ((lookup & 4) != 0)
        {
            SchemaDefinition schema = _connection.getSchemaDefinition();

            if (schema != null)
            {
                for (String file : schema.getDefinitionNames())
                {
                    if (SharePointDataProvider.isSupportedObject(file))
                    {
                        PropertyBag fileInfo = RecordSetFactory.createDefaultView();

                        fileInfo.set("rsb:fullpath", (String)null);
                        fileInfo.set("rsb:filename", file);

                        result.add(file, fileInfo);
                    }
                }
            }
        }

        if ((lookup & 1) != 0)
        {
            // The directory stays null when a resource finder exists, so the disk is scanned only
            // when there is none. A schema name selects the connection location, otherwise the
            // home directory is used.
            String directory = null;
            ResourceFinder resources = _connection.getResourceFinder();

            if (resources != null)
            {
                for (String file : resources.getResourceNames())
                {
                    if (SharePointDataProvider.isSupportedObject(file))
                    {
                        PropertyBag fileInfo = RecordSetFactory.createDefaultView();

                        fileInfo.set("rsb:fullpath", (String)null);
                        fileInfo.set("rsb:filename", file);

                        result.add(file, fileInfo);
                    }
                }
            }
            else
            {
                if (!StringUtils.isNullOrEmpty(_connection.getSchemaName()))
                    directory = StringUtils.resolveDirectory(_connection.getLocation());
                else
                    directory = StringUtils.resolveDirectory(_connection.getHomeDirectory());
            }

            if (!StringUtils.isNullOrEmpty(directory))
            {
                if (StringUtils.isJarPath(directory))
                {
                    for (String item : StringUtils.listJarEntries(directory))
                    {
                        String file = new File(item).getName();

                        if (SharePointDataProvider.isSupportedObject(file))
                        {
                            PropertyBag fileInfo = RecordSetFactory.createDefaultView();

                            fileInfo.set("rsb:fullpath", "jar://" + item);
                            fileInfo.set("rsb:filename", file);

                            result.add(file, fileInfo);
                        }
                    }
                }
                else
                {
                    File source = new File(directory);
                    // listFiles returns null when the path is not a readable directory; in that
                    // case nothing is listed.
                    File[] items = source.listFiles();

                    if (items != null)
                    {
                        for (File item : items)
                        {
                            String file = item.getName();

                            if (SharePointDataProvider.isSupportedObject(file))
                            {
                                PropertyBag fileInfo = RecordSetFactory.createDefaultView();

                                fileInfo.set("rsb:fullpath", item.getAbsolutePath());
                                fileInfo.set("rsb:filename", file);

                                result.add(file, fileInfo);
                            }
                        }
                    }
                }
            }
        }

        // Embedded scripts are left out when the "ExcludeEmbeddedSchemas" property is true.
        if ((lookup & 2) != 0 &&
             !_connection.getBooleanProperty("ExcludeEmbeddedSchemas", false))
        {
            for (String file : this.getSchema().getScriptNames())
            {
                if (SharePointDataProvider.isSupportedObject(file))
                {
                    PropertyBag fileInfo = RecordSetFactory.createDefaultView();

                    fileInfo.set("rsb:fullpath", (String)null);
                    fileInfo.set("rsb:filename", file);

                    result.add(file, fileInfo);
                }
            }
        }

        return result.toList();
    }

    /**
    * Retrieves metadata information about a RSD object.
    *
    * @location The ObjectLocation to retrieve information for.
    * @return A list of PropertyBag objects containing the metadata information of the specified location.
    */
    public List<PropertyBag> getObjectInfo(ObjectLocation location)
        throws Exception
    {
        Hashtable options = new Hashtable();
        {
            // "@info" set to "1" is passed as a request option; the rows written to the collector
            // are returned.
            options.put("@info", "1");
        }

        ResultCollector result = new ResultCollector();
        {
            this.loadObject(this.executeRequest(CommandStatement.create(null, options), result), location);
        }

        return result.getResults();
    }

    /**
    * Executes a RSB object.
    *
    * @context The RequestContext object that the object will be associated with.
    * @location The ObjectLocation to retrieve information for.
    */
    public void loadObject(RequestContext context, ObjectLocation location)
        throws ServiceException
    {
        // Empty content means the object is file based and runs from filePath.
        if (StringUtils.isNullOrEmpty(location.content))
            context.runFile(location.filePath);
        else
        {
            RequestParameters parameters = ((ContextRequest)context).getParameters();

            ObjectReader reader = null;

            try
            {
                // A single reader is cached, keyed by the object's content text. It is taken out
                // under the lock, so no two threads execute the same reader at once.
                synchronized (_lock)
                {
                    if (_pendingName != null && _pendingName.equals(location.content))
                    {
                        reader = _pendingReader;

                        _pendingReader = null;
                        _pendingName = null;
                    }
                }

                if (reader == null)
                {
                    reader = new ObjectReader(null);
                    reader.load(location.directory, location.fileName, location.content, null, null);
                }

                reader.execute(parameters);
            }
            finally
            {
                // The reader goes back into the cache whether execute returned or threw, but only
                // if the slot is still empty, so a reader cached by another thread meanwhile is
                // kept.
                synchronized (_lock)
                {
                    if (_pendingReader == null)
                    {
                        if (reader != null)
                        {
                            _pendingReader = reader;
                            _pendingName = location.content;
                        }
                        else
                        {
                            _pendingReader = null;
                            _pendingName = null;
                        }
                    }
                }
            }
        }
    }

    /**
    * Executes a stored procedure.
    *
    * @context The RequestContext object that the procedure will be associated with.
    * @procedure The procedure object to execute.
    */
    public void executeProcedure(RequestContext context, Describable procedure)
        throws ServiceException
    {
        context.run(procedure);
    }

    /**
    * Executes a RSB object with specific options.
    *
    * @context The RequestContext object that the object will be associated with.
    * @location The ObjectLocation to retrieve information for.
    * @parameters Parameters to set for the engine.
    */
    public void loadObjectWithOptions(RequestContext context, ObjectLocation location, Hashtable parameters)
        throws ServiceException
    {
        if (parameters != null)
            RequestOptions.apply(((ContextRequest)context).getParameters(), parameters);

        this.loadObject(context, location);
    }

    /**
    * Executes a stored procedure, with options.
    *
    * @context The RequestContext object that the procedure will be associated with.
    * @procedure The procedure object to execute.
    * @parameters Parameters to set for the engine.
    */
    public void executeProcedureWithOptions(RequestContext context, Describable procedure, Hashtable parameters)
        throws ServiceException
    {
        // Options are applied to the context parameters before the procedure runs.
        if (parameters != null)
            RequestOptions.apply(((ContextRequest)context).getParameters(), parameters);

        this.executeProcedure(context, procedure);
    }

    /**
    * For internal use.
    */
    ObjectExecutor buildObjectExecutor(RequestContext context, ObjectLocation location, Hashtable parameters, ExecutionOptions options)
        throws ServiceException
    {
        ContextRequest request = (ContextRequest)context;

        // A new reader is built on every call; the reader cache used by loadObject is not touched.
        if (StringUtils.isNullOrEmpty(location.content))
        {
            ObjectReader reader = new ObjectReader(location.filePath);
            reader.loadFile();

            return ObjectExecutor.fromReader(request, reader, null, parameters, options, true);
        }
        else
        {
            ObjectReader reader = new ObjectReader(null);
            reader.load(location.directory, location.fileName, location.content, null, null);

            return ObjectExecutor.fromReader(request, reader, null, parameters, options, true);
        }
    }

    /**
    * For internal use.
    */
    ObjectExecutor buildProcedureExecutor(RequestContext context, Describable procedure, Hashtable parameters, ExecutionOptions options)
        throws ServiceException
    {
        return ObjectExecutor.fromProcedure((ContextRequest)context, procedure, null, parameters, options, true);
    }

    /**
    * For internal use.
    */
    ObjectReader createObjectReader(ObjectLocation location)
        throws ServiceException
    {
        ObjectReader result = null;

        if (location != null)
        {
            // Content takes precedence over filePath. A null location, or one with neither content
            // nor path, gives null.
            if (location.content != null)
            {
                result = new ObjectReader(null);
                result.load(location.directory, location.fileName, location.content, null, null);
            }
            else if (location.filePath != null)
            {
                if (StringUtils.isJarPath(location.filePath))
                {
                    //Resolves the entry name of a "jar://" resource and loads its content.
                    String name = StringUtils.getJarEntryName(location.filePath);
                    {
                        result = new ObjectReader(null);
                        result.fileBased = false;
                        result.load(null, name, TypeHelper.readResourceText(name), null, null);
                    }
                }
                else
                {
                    result = new ObjectReader(location.filePath);
                    result.loadFile();
                }
            }
        }

        return result;
    }

    //#endregion

    //#region Properties

    /**
    * Retrieves the engine's working directory as retrieved from the default connection property.
    *
    * @return Working directory.
    */
    private String getWorkingDirectory()
    {
        // Computed once from the connection location and then cached.
        if (_workingDirectory == null)
               _workingDirectory = StringUtils.normalizeDirectory(_connection.getLocation(), false);

        return _workingDirectory;
    }

    //#endregion

    //#region Private Methods

    /**
    * Specifies whether a filename has a valid extension and is not excluded.
    *
    * @name A filename or path.
    * @return true if the name ends with ".rsd" or ".rsb" and is not excluded; false otherwise.
    */
    private static boolean isSupportedObject(String name)
        throws ServiceException
    {
        // The extension is checked before the exclusion list.
        if (!StringUtils.endsWith(name, ".rsd", true) &&
            !StringUtils.endsWith(name, ".rsb", true))
            return false;

        if (ObjectFilter.isExcluded(name))
            return false;

        return true;
    }

    /**
    * Creates a new processor instance for RSBScript execution.
    *
    * @connection A ClientConnection object that specifies the connection properties.
    * @return An EngineProcessor object configured to execute objects.
    */
    private static EngineProcessor createProcessor(ClientConnection connection)
        throws ServiceException
    {
        // Names are matched exactly as written; unknown names are ignored.
        String[] options = connection.getStringArray(ConnectionOption.DisableEngineOptimization);

        if (options != null)
        {
            for (String option : options)
            {
                if (option.equals("ITERATOR_SHALLOW_CLONE_RESULTS"))
                    EngineOptimizer.setEnabled(40, false);
                else if (option.equals("COMPLEX_RSBSCRIPT"))
                    EngineOptimizer.setEnabled(41, false);
            }
        }

        String home = null;

        try
        {
            // The home is the home directory when it contains *.dll files, otherwise its "bin"
            // subfolder when that contains them, otherwise null. Any error leaves it null.
            String source = StringUtils.resolveDirectory(connection.getHomeDirectory());

            if (!StringUtils.isNullOrEmpty(source))
            {
                String bin = StringUtils.joinPath(source, "bin");

                if (StringUtils.findFiles(source, "*.dll").length != 0)
                    home = source;
                else if (StringUtils.directoryExists(bin) && StringUtils.findFiles(bin, "*.dll").length != 0)
                    home = bin;
            }
        }
        catch (Exception e)
        {
            //Ignore.
        }

        OperationRegistry operations = null;
        // A configured RSBKnownOperations class is created through its no-argument constructor,
        // and any failure is wrapped as an RSB error.
        Class type = (Class)connection.getOption(ConnectionOption.RSBKnownOperations);

        if (type != null)
        {
            try
            {
                operations = (OperationRegistry)type.newInstance();
            }
            catch (Exception e)
            {
                throw ErrorFactory.wrap(e, ErrorCategory.RSB);
            }
        }
        else
        {
            operations = SharePointDataProvider.createDefaultOperations();
        }

        // Registries that implement ConnectionAware receive the connection before the processor is
        // built.
        if (operations instanceof ConnectionAware)
            ((ConnectionAware)operations).setConnection(connection);

        return new EngineProcessor(null, home, operations, 8);
    }

    /**
     * Creates the default operation registry.
     *
     * @return Operations
     */
    private static OperationRegistry createDefaultOperations()
    {
        return DefaultOperations.create();
    }

    //#endregion

    //#region Fields

    private Object _lock = new Object();
    /**
     * _lock guards the creation of this field, the loading of _schema and the pending reader pair.
     */
    private volatile EngineProcessor _processor;
    private SchemaCatalog _schema;
    private ServerContext _connectionSource;
    private ClientConnection _connection;
    private SchemaConnection _dataAccess;
    private String _workingDirectory;
    private DiagnosticLogger _logger;
    private String _pendingName;
    private ObjectReader _pendingReader;

    //#endregion
}
