package RenvaNo;

// A copy job of CreateCopyJobs (JobId, JobQueueUri, EncryptionKey); toString is the GetCopyJobProgress body.
public class JobInfo {
	protected String jobId, jobQueueUri, encryptionKey;

	public JobInfo(String jobId, String jobQueueUri, String encryptionKey) {
		this.jobId = jobId;
		this.jobQueueUri = jobQueueUri;
		this.encryptionKey = encryptionKey;
	}

	// the first job of a CreateCopyJobs answer (d/CreateCopyJobs/results[0]), or null
	public static JobInfo parse(String json, boolean allowMissing) throws ServiceException {
		JsonPathReader r = new JsonPathReader();
		r.load(json);
		r.parse();
		String base = "/json/d/CreateCopyJobs/results/[0]/";
		if (!r.select(base + "JobId")) {
			if (allowMissing)
				return null;
			throw OperationErrorFactory.error("Job Info metadata could not be retrieved.");
		}
		String id = r.getValue();
		String uri = r.select(base + "JobQueueUri") ? r.getValue() : null;
		String key = r.select(base + "EncryptionKey") ? r.getValue() : null;
		return new JobInfo(id, uri, key);
	}

	public String getJobId() { return jobId; }
	public String getJobQueueUri() { return jobQueueUri; }
	public String getEncryptionKey() { return encryptionKey; }

	@Override
	public String toString() {
		JsonBuilder b = new JsonBuilder();
		b.set("/json/copyJobInfo/__metadata/type", "SP.CopyMigrationInfo", JsonValueType.STRING);
		b.set("/json/copyJobInfo/JobId", jobId, JsonValueType.STRING);
		b.set("/json/copyJobInfo/JobQueueUri", jobQueueUri, JsonValueType.STRING);
		b.set("/json/copyJobInfo/EncryptionKey", encryptionKey, JsonValueType.STRING);
		return b.toString();
	}
}
