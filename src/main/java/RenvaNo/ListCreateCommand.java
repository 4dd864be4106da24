/*
 * Creates a list by posting a JSON body with a title, an optional description and a base template
 * to the site's lists endpoint. Failures with status 401 or 500 are rethrown, and a 401 whose
 * message says the token expired is first wrapped through RequestErrors. Any other failure is
 * reported in the ErrorCode and ErrorMessage outputs, with Success false. After a success the
 * connection's schema is reset, and any error during that reset is ignored.
 */
package RenvaNo;

/**
 * 
 * Implements a SharePoint list create command.
 * 
 */
public class ListCreateCommand extends SharepointRequest implements Describable {
	private String listUrlTemplate = "{0}/_api/web/lists";

	@Override
	public void execute(RequestContext context) throws ServiceException {
		String url = context.getParameter("Url");
		// Removing one trailing slash keeps the formatted URL from containing a double slash
		// before _api.
		if (StringUtils.endsWith(url, "/", false)) {
			url = url.substring(0, url.length() - 1);
		}

		String name = context.getParameter("Name");
		String desc = context.getParameter("Description");

		boolean success = false;

		listUrlTemplate = StringUtils.format(listUrlTemplate, new String[] {
				url
			});
		// send runs before the body is built; the body is attached to the same client afterwards,
		// just before the POST.
		send(context, listUrlTemplate);

		// Build body
		JsonBuilder bodyBuilder = new JsonBuilder();
		bodyBuilder.set("/json/__metadata/type", "SP.List", JsonValueType.STRING);

		// An empty name is rejected here, after send has run but before any POST is made.
		if (StringUtils.isEmpty(name)) {
			throw RequestErrors
					.invalidArgument("Empty value is not allowed for attribute Name.");
		}
		bodyBuilder.set("/json/Title", name, JsonValueType.STRING);
		if (!StringUtils.isEmpty(desc)) {
			bodyBuilder.set("/json/Description", desc, JsonValueType.STRING);
		}
		String template = context.getParameter("Template");
		String templateId = null;

		// A numeric Template is used directly as the template id. Otherwise the name, or
		// "GenericList" when it is empty, is mapped to an id by SharepointAuth.getTemplateId.
		if (StringUtils.isNumeric(template)) {
			templateId = context.getParameter("Template");
		} else {
			templateId = SharepointAuth.getTemplateId((StringUtils.defaultIfEmpty(
					context.getParameter("Template"), "GenericList")));
		}

		bodyBuilder.set("/json/BaseTemplate", templateId, JsonValueType.NUMBER);

		client.setBody(bodyBuilder.toString());

		try {
			client.execute("POST");
			success = true;
		} catch (ServiceException e) {
			int errorCode = client.getStatusCode();
			String errorMessage = StringUtils.getMessage(e);

			if ((errorCode == 401) || (errorCode == 500)) {
				if ((errorCode == 401)
						&& StringUtils
								.contains(errorMessage, "The token is expired.", true)) {
					throw RequestErrors.create(e, StringUtils.getMessage(e));
				}
				throw e;
			}
			context.setOutput("ErrorCode",
					StringUtils.fromInt(errorCode));
			context.setOutput("ErrorMessage",
					errorMessage);
		}

		if (success) {
			try {
				// reset schema
				ClientConnection iConfig = ((ClientConnection) context
						.getObject("connection"));
				iConfig.resetSchema();
			} catch (Exception ignore) {
			}
		}

		context.setOutput("Success", StringUtils
				.fromBoolean(success));

		context.flushRow();
	}

	@Override
	public String describe() {
		return null;
	}
}
