package RenvaNo;

import java.util.Hashtable;

/**
 * Stored procedure GetFileSensitivityLabel. It resolves a file's unique ID, then its label name,
 * then its label ID, and always reports the outcome through output values.
 */
public class SensitivityLabelProcedure extends SharepointRequest implements Describable {

	// Marks the file not found scenario
	private boolean fileNotFound = false;

	// Executes the request
	@Override
	public void execute(RequestContext request) throws ServiceException {

		// Get the site URL
		String siteUrl = SharepointAuth.trimSlashes(request.getParameter("url"));

		// Get the file parameters
		String uniqueId = request.getParameter("UniqueId");
		String relativePath = request.getParameter("RelativePath");

		// Validate both inputs are not provided
		if (StringUtils.isEmpty(uniqueId) && StringUtils.isEmpty(relativePath)) {
			// At least one of UniqueId or RelativePath is required. When both are given, UniqueId
			// is used and RelativePath is ignored.
			throw ErrorMessages.error("{0} input is required to execute {1} Stored Procedure.", "UniqueId or RelativePath", "GetFileSensitivityLabel");
		}

		// Define output values
		String labelName = null;
		String labelId = null;
		String errorCode = null;
		String errorMessage = null;
		boolean success = true;

		// Steps run in order because steps 2 and 3 need the ID from step 1. The first failure
		// skips the remaining steps, but values already resolved stay in the outputs, so a failure
		// in step 3 still returns LabelName.
		try {

			// Step 1 - Get the UniqueID from the relative path
			String fileId = resolveUniqueId(request, siteUrl, uniqueId, relativePath);

			// Step 2 - Get the sensitivity label name from the file unique ID
			labelName = resolveByFileId(request, siteUrl, fileId);

			// Step 3 - Get the label ID (GUID) from search query
			labelId = resolveBySearch(request, siteUrl, fileId);

		} catch (ServiceException e) {

			// Check if file not found
			int statusCode = (fileNotFound ? 404 : client.getStatusCode());
			// Not-found conditions detected while parsing report 404. Any other failure reports
			// the status code of the last HTTP call.
			errorCode = StringUtils.intToString(statusCode);

			// Track the error message
			errorMessage = StringUtils.describe(e);
			success = false;
		}

		// Set the outputs
		request.setOutput("Success", StringUtils.toText(success));
		// Outputs are written on success and failure alike, and unresolved values are written as
		// null.
		request.setOutput("ErrorCode", errorCode);
		request.setOutput("ErrorMessage", errorMessage);
		request.setOutput("LabelName", labelName);
		request.setOutput("LabelId", labelId);

		// Flush the values
		request.flush();
	}

	// Configures the connection setting
	@Override
	protected void configure(ConnectionSettings settings) throws ServiceException {

		// Set the HTTP header options
		Hashtable<String, String[]> httpOptions = new Hashtable<String, String[]>();
		// Tells the client where the error text sits in a JSON error body. The nometadata format
		// keeps OData metadata fields out of responses.
		httpOptions.put("errormessagepath", new String[] { "/json/odata.error/message/value" });

		// Add the OData Mode
		settings.setAccept("application/json;odata=nometadata");

		// Set the options
		settings.setOptions(httpOptions);
	}

	/**
	 * Step 1 - Gets the unique ID of the file
	 */
	private String resolveUniqueId(RequestContext request, String siteUrl, String uniqueId, String relativePath) throws ServiceException {

		// If we already have a file ID
		if (!StringUtils.isEmpty(uniqueId)) {
			return uniqueId.replaceAll("^\\{(.*)\\}$", "$1"); // without the braces RenderListDataAsStream gives it ({guid}): guid'...' takes the GUID alone
		}

		// Step 1 - Get the UniqueID from the relative path
		return resolveByRelativePath(request, siteUrl, relativePath);
	}

	// Prepares to send the request
	private String queryLabel(RequestContext request, String fileUrl, int step) throws ServiceException {

		// Send the request to get the file ID
		send(request, fileUrl);

		// Read the response
		SoapClient soapClient = new SoapClient();
		// The response is read from the client that send has just used, so send must come first.
		String response = soapClient.invoke(client);

		// Parse the response
		return parseResponse(response, step);
	}

	/**
	 * Step 1 - Get the unique ID of the file
	 */
	private String resolveByRelativePath(RequestContext request, String siteUrl, String relativePath) throws ServiceException {

		// Get the URL parts
		String[] parts = SharepointAuth.resolveSiteUrl(siteUrl, relativePath);

		// Format the relative path
		String encodedPath = StringUtils.encodeValue(parts[1]);

		// Get the file ID for accessing sensitivity label
		String fileUrl = StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl=@p1)/ListItemAllFields?@p1='{1}'&$select=UniqueId", new String[] { parts[0], encodedPath });

		// Extract the unique ID from the response
		return queryLabel(request, fileUrl, 1);
	}

	/**
	 * Step 2 - Gets the label from the file unique ID
	 */
	private String resolveByFileId(RequestContext request, String siteUrl, String fileId) throws ServiceException {

		// Formulate the address to get the sensitivity label using the file ID
		String fileUrl = StringUtils.format("{0}/_api/web/GetFileById(guid'{1}')/ListItemAllFields?$select=OData__DisplayName", new String[] { siteUrl, fileId });

		// Send the request
		return queryLabel(request, fileUrl, 2);
	}

	/**
	 * Step 3 - Gets the label from search query
	 */
	private String resolveBySearch(RequestContext request, String siteUrl, String fileId) throws ServiceException {

		// Formulate the address to get the sensitivity label using the file ID
		String fileUrl = StringUtils.format("{0}/_api/search/query?querytext='UniqueId:{1}'&selectproperties='InformationProtectionLabelId'", new String[] { siteUrl, fileId });

		// Send with the query
		return queryLabel(request, fileUrl, 3);
	}

	/**
	 * Parses the returned response
	 */
	private String parseResponse(String response, int step) throws ServiceException {

		// Create the JSON reader
		JsonReader jsonReader = new JsonReader();
		jsonReader.setJson(response);

		// Parse step 1 response
		if (step == 1) {
			// Unknown step numbers fall through and return null.
			return parseUniqueId(jsonReader);
		}

		// Parse step 2 response
		if (step == 2) {
			return parseDisplayName(jsonReader);
		}

		// Parse step 3 response
		if (step == 3) {
			return parseSearchLabel(jsonReader);
		}

		// Should never come here
		return null;
	}

	// Parse step 1 response
	private String parseUniqueId(JsonReader jsonReader) throws ServiceException {

		// Check if the UniqueID exists
		String uniqueId = null;
		if (jsonReader.hasPath("/json/UniqueId")) {
			uniqueId = jsonReader.getString();
		}

		// Check if the file was found
		if (StringUtils.isEmpty(uniqueId)) {
			// A missing or empty UniqueId means the path did not resolve to a list item. Setting
			// this flag makes the reported error code 404.
			fileNotFound = true;
			throw ErrorMessages.error("File not found. Verify that 'RelativePath' is correct or does not reference an item attachment.");
		}

		// Return it
		return cleanValue(uniqueId);
	}

	// Step 2 response
	private String parseDisplayName(JsonReader jsonReader) throws ServiceException {

		// Check if OData__DisplayName exists
		String displayName = null;
		if (jsonReader.hasPath("/json/odata__displayname")) {
			displayName = jsonReader.getString();
		}

		// Check if the label was found
		if (displayName == null) {
			// Only a missing field is an error here. An empty display name passes, and cleanValue
			// turns it into null.
			fileNotFound = true;
			throw ErrorMessages.error("Could not retrieve sensitivity label information for the specified file. The file may be an item attachment or not eligible for sensitivity labels.");
		}

		// Return the cleaned value
		return cleanValue(displayName);
	}

	// Parse step 3 response
	private String parseSearchLabel(JsonReader jsonReader) {

		// The label value
		String result = null;

		// Seek the first row
		jsonReader.seekPath("/json/PrimaryQueryResult/RelevantResults/Table/Rows/[1]/Cells");
		// Only the first result row is scanned, and path indexes are 1-based. If no key matches,
		// the label ID stays null and no error is raised.
		int objCount = jsonReader.getCount();

		// Iterate over the cells to find the InformationProtectionLabelId matching
		for (int i = 1; i <= objCount; i++) {

			// Seek the key
			jsonReader.seekPath("/json/PrimaryQueryResult/RelevantResults/Table/Rows/[1]/Cells/[" + i + "]/Key");

			// Check if the key matches
			String columnName = jsonReader.getString();
			if (StringUtils.matches(columnName, "InformationProtectionLabelId", true)) {
				// Return the value now
				jsonReader.seekPath("/json/PrimaryQueryResult/RelevantResults/Table/Rows/[1]/Cells/[" + i + "]/Value");
				result = jsonReader.getString();
				break;
			}
		}

		// Return the cleaned value
		return cleanValue(result);
	}

	// Format the value from the JSON response
	private String cleanValue(String value) {

		// Remove the quotes
		String jsonValue = StringUtils.replace(value, "\"", "");

		// Return NULL, if empty
		return StringUtils.isEmpty(jsonValue) ? null : jsonValue;
	}

	// Gets the prefix
	@Override
	public String getPrefix() {
		// Return empty string
		return "";
	}
}
