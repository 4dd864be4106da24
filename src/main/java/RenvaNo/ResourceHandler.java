package RenvaNo;

// A resource that can write its content to the response of a request.
public interface ResourceHandler extends Resource {
	void write(RequestParameters p) throws ServiceException;
}
