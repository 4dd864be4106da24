package RenvaNo;

// An operation that receives the rows a response reader writes to the context: the reader calls onRow, which reaches
// the one callback the class overrides (complete, writeSuccess, processResult, processResponse, writeProperties,
// handleRow, processRow, result, fillRow or handle, tried in that order).
public interface ServiceHandler extends Describable {
	default void onRow(RequestContext context) throws ServiceException { complete(context); }
	default void complete(RequestContext context) throws ServiceException { writeSuccess(context); }
	default void writeSuccess(RequestContext context) throws ServiceException { processResult(context); }
	default void processResult(RequestContext context) throws ServiceException { processResponse((Command) context); }
	default void processResponse(Command context) throws ServiceException { writeProperties(context); }
	default void writeProperties(RequestContext context) throws ServiceException { handleRow(context); }
	default void handleRow(RequestContext context) throws ServiceException { processRow(context); }
	default void processRow(RequestContext context) throws ServiceException { result(context); }
	default void result(RequestContext context) throws ServiceException { fillRow(context); }
	default void fillRow(RequestContext context) throws ServiceException { handle(context); }
	default void handle(RequestContext context) throws ServiceException { context.commitRow(); }

	// implementors override one of the two
	default void execute(RequestContext context) throws ServiceException { execute((Command) context); }
	default void execute(Command context) throws ServiceException { execute((RequestContext) context); }

	default String getPath() { return null; }
	default String getPrefix() { return null; }
	default String getDescription() { return null; }
	default String describe() { return null; }
	default String getSoapAction() { return null; }
	default String getBody() { return null; }
}
