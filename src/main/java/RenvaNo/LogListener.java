package RenvaNo;

public interface LogListener {
	void reportError(String debugInfo,
			String shortMessage, int errorCode, String errorDetail);

	void reportInfo(String debugInfo,
			String shortMessage, String longMessage);

	void flush();

	void reportWarning(String shortMessage,
			String longMessage, int errorCode, String errorDetail);

	void reportCode(int errorCode, String debugMessage);

	void reportPair(String s, String s1);

	void reportDetail(String s, String s1, String s2,
			String s3);

	void reportSource(String s, String s1, String s2,
			String s3);

	void reportTrace(String s, String s1, String s2);

	void reportMessage(String s);

	void reportNote(String s, String s1, String s2);

	void reportRecord(int i, String s, int j, String s1,
			String s2, String s3, String s4, int k);
}
