/*
 * Polls the site's copy-job progress endpoint with a serialized job description and stores the
 * outcome as request results. The no-argument constructor selects single-attempt mode: the job
 * info is looked up from the request context, one check is made, and JobState, Success and
 * ErrorMessage are reported. The string constructor polls with growing delays until the job state
 * is 0 or six checks have failed. Each check posts jobInfo, scans the returned log entries for a
 * JobError message, and then reads JobState.
 */
package RenvaNo;

public class CopyJobStatusChecker extends SharepointRequest implements Describable
{
	// The first status check is immediate. After each unsuccessful check the
	// delay is retryBaseDelay * 2^(count - 1) ms, i.e. 2, 4, 8, 16, 32 and 64 seconds
	// for the at most 6 attempts.
	public static int retryBaseDelay = 2000;
	
	private String jobInfo;
	private RequestContext callContext;
	/**
	 * Set to true only by the no-argument constructor; the string constructor leaves it false,
	 * which turns on polling.
	 */
	private boolean singleAttempt;
	
	public CopyJobStatusChecker()
	{
		jobInfo = null;
		singleAttempt = true;
	}
	
	public CopyJobStatusChecker(String jobInfo)
	{
		this.jobInfo = jobInfo;
	}

	// Reports JobState, Success and ErrorMessage to the request.
	@Override
	public void execute(RequestContext request) throws ServiceException
	{
		callContext = request;
		
		if(singleAttempt){
			CopyJobInfo foundInfo = CopyJobInfo.find(request.getContext());
	
			if(foundInfo == null){
				reportResult(stateName(-1), false, "Job Info metadata could not be retrieved.");
				return;
			}
			// The string form of the found job info becomes the POST body for the check.
			jobInfo = foundInfo.toString();
		}

		int count = 0;
		
		do {
			try {
				String url = SharepointAuth.trimSlashes(request.getParameter("url"));
				String path = StringUtils.format("{0}/_api/site/GetCopyJobProgress", url);
				// send prepares the inherited client for this path, and only then is the body set
				// on that client.
				send(request, path);
				
				client.setBody(jobInfo);
				
				SoapClient sc = new SoapClient();
				String result = sc.sendRequest(client, "POST");
				// Only a 200 response is parsed; anything else is retried
				if (client.getStatusCode() == 200) {
					JsonPathReader parser = new JsonPathReader();
					// A logged JobError ends the check at once in either mode, with Success false
					// and a null JobState name.
					String error = findJobError(parser, result);
					
					// if there is an error return without trying again
					if (!StringUtils.isNullOrEmpty(error)) {
						reportResult(stateName(-1), false, error);
						request.finish();
						return;						
					}
					
					int state = parseJobState(parser, result);
					
					// Single-attempt mode reports whatever state was read, finished or not; only
					// an unreadable state (-1) counts as failure.
					if(singleAttempt)
					{
						if(state == -1)
						{
							reportResult(stateName(state), false, "Job state could not be retrieved.");
							request.finish();
							return;
						}
						reportResult(stateName(state), true, null);
						return;
					}
					
					// In polling mode only state 0 (COMPLETED) ends early; states such as 2 or 4
					// fall through to the delay.
					if (state == 0) {
						
						// The copy succeded!
						
						request.setResult("Success", StringUtils.fromBoolean(true));
						request.finish();
						return;
					}
				}
				
				count++;

				// Polling an unexpected state or error at this point, so sleep
				int sleepTime = 0;
				// count has already been incremented, so the first delay is 2000 * 2^0 = 2000 ms.
				// The sixth failed check still sleeps 2000 * 2^5 = 64000 ms before the loop
				// condition ends polling.
				sleepTime = (int)(CopyJobStatusChecker.retryBaseDelay * Math.pow(2.0, count - 1));
				Thread.sleep(sleepTime);
				
			} catch (InterruptedException e) {
				// An interrupted sleep is wrapped like any other failure, so polling stops with
				// the wrapped exception instead of retrying.
				throw ErrorFactory.wrap(e);
			} catch (Exception e) {
				throw ErrorFactory.wrap(e);
			}
		} while (count < 6 && !singleAttempt);

		// Timed out
		
		request.setResult("Success", StringUtils.fromBoolean(false));
		request.setResult("ErrorMessage", "Job status check timed out after 6 attempts");
		request.finish();
		return;
	}

	/**
	 * Maps the numeric JobState to a name; any other value, including -1, gives null.
	 */
	private String stateName(int state)
	{
		switch(state){
		case 2:
			return "QUEUED";

		case 4:
			return "PROCESSING";

		case 0:
			return "COMPLETED";
		}
		return null;
	}
	
	/**
	 * Parses the response with the option string, selects the Logs results array, and re-parses
	 * each entry's value as its own JSON document. It returns the Message of the first entry whose
	 * event is JobError, or null when there are no logs or no such entry.
	 */
	private String findJobError(JsonPathReader parser, String doc)
	{
		String path = "/json/d/GetCopyJobProgress/Logs/results/";
		parser.reset();
		String startsWithOp = "StringProcessingOptions=3";
		parser.setOption(startsWithOp);
		parser.load(doc);
		parser.parse();
		
		if (!parser.select(path)) {
			return null;
		}
		
		int count = parser.getCount();
		JsonPathReader itemParser = new JsonPathReader();
		
		for (int i = 0; i < count; i++) {
			if (parser.select(path + "[" + i + "]/")) {
				String item = parser.getValue();
				itemParser.reset();			
				itemParser.setOption(startsWithOp);
				itemParser.load(item);
				itemParser.parse();
				
				if (itemParser.select("/json/event/")) {
					String eventType = itemParser.getValue();
					if (StringUtils.areEqual(eventType, "JobError")) {
						if (itemParser.select("/json/Message")) {
							return itemParser.getValue();
						}
					}
				}
			}
		}

		return null;
	}
	
	// Reads the job state from the JSON response, -1 if it is missing
	private int parseJobState(JsonPathReader parser, String doc)
	{
		// The parser is reset and reloaded here without the option string that findJobError sets.
		String path = "/json/d/GetCopyJobProgress/JobState";
		parser.reset();
		parser.load(doc);
		parser.parse();
		
		if (parser.select(path)) {
			return StringUtils.toInt(parser.getValue(), -1);
		} else {
			return -1;
		}
	}
	
	/*
	 * Reports state of:
	 * - job
	 * - success
	 * - error message
	 */
	private void reportResult(String state, boolean success, String errorMsg) throws ServiceException
	{
		// Writes all three results and finishes the request, so callers return right after calling
		// this.
		callContext.setResult("JobState", state);
		callContext.setResult("Success", StringUtils.fromBoolean(success));
		callContext.setResult("ErrorMessage", errorMsg);
		callContext.finish();
	}
	
	@Override
	public String getName(){
		return "";
	}
}
