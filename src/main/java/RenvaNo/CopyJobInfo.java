package RenvaNo;

// The copy job named by a GetJobStatus call's inputs JobId, JobQueueUri and EncryptionKey
public class CopyJobInfo extends JobInfo {
	public CopyJobInfo(String jobId, String jobQueueUri, String encryptionKey) {
		super(jobId, jobQueueUri, encryptionKey);
	}

	// null when an input is missing
	public static CopyJobInfo find(RequestContext context) {
		String id = context.getInput("JobId"), uri = context.getInput("JobQueueUri"), key = context.getInput("EncryptionKey");
		if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(uri) || StringUtils.isNullOrEmpty(key))
			return null;
		return new CopyJobInfo(id, uri, key);
	}
}
