package RenvaNo;

import java.util.LinkedList;

// The Atom feed reads of a REST query: the pages to read (the query url, then each page's next link, then any resource a row
// asks for, such as the replies of a comment) and the GET of one page (Bearer token or Basic authentication from the inputs).
public class FeedRequest {
	private final RequestContext context;
	private final LinkedList<String> pending = new LinkedList<String>();
	private String resource;

	public FeedRequest(RequestContext context, String url) {
		this.context = context;
		pending.add(url);
	}

	// reads url after the pages queued so far
	public void setResource(String url) {
		pending.add(url);
	}

	// the url of the next page to read, null when done
	public String next() {
		resource = pending.poll();
		return resource;
	}

	public String fetch(String url) throws ServiceException {
		SharepointRequest.RestCall call = SharepointRequest.call(context, url);
		call.accept = "application/atom+xml";
		return call.execute("GET");
	}
}
