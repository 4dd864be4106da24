package RenvaNo;

// Base of the REST procedure dispatcher: readParameters copies the inputs into `request` (passed on to the
// procedure) and takes the connection's settings as `configuration`.
public abstract class OperationBase implements Describable {
	protected ClientConnection configuration;
	protected PropertyBag request;

	public abstract String getOperationName();

	public abstract void execute(Command command) throws ServiceException;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		execute((Command) context);
	}

	protected void readParameters(RequestContext context) throws ServiceException {
		configuration = (ClientConnection) context.getObject("connection");
		request = context.newPropertyBag();
		StringUtils.copyProperties(context.getInput(), request, true);
	}
}
