package RenvaNo;

// AddPage: POST {Url}/_api/sitepages/pages {"__metadata":{"type":"SP.Publishing.SitePage"},"Title","PageLayoutType"}; the page's fields and Success are the output row
public class AddPageOperation extends SharepointRequest implements ServiceHandler, ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		send(context, SharepointAuth.trimSlashes(context.getInput("Url")) + "/_api/sitepages/pages");
		JsonBuilder body = new JsonBuilder();
		body.set("/json/__metadata/type", "SP.Publishing.SitePage", JsonValueType.STRING);
		body.set("/json/Title", context.getInput("Title"), JsonValueType.STRING);
		body.set("/json/PageLayoutType", StringUtils.defaultIfEmpty(context.getInput("PageLayoutType"), "Article"), JsonValueType.STRING);
		client.setBody(body.toString());
		JsonResponseParser parser = new JsonResponseParser(context);
		parser.setHandler(this);
		parser.parse(new SoapClient().execute(client, "POST"), "/json/d");
	}

	@Override
	public void complete(RequestContext context) throws ServiceException {
		context.setOutput("Success", "true");
		context.commitRow();
	}
}
