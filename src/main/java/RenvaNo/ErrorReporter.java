package RenvaNo;

public interface ErrorReporter {
	void reportFailure(String debugInfo,
			String shortMessage, int errorCode, String errorDetail);

	void reportWarning(String debugInfo,
			String shortMessage, String longMessage);

	void reportNothing();

	void reportDetail(String shortMessage,
			String longMessage, int errorCode, String errorDetail);

	void reportCode(int errorCode, String debugMessage);

	void reportPair(String s, String s1);

	void reportQuad(String s, String s1, String s2,
			String s3);

	void reportExtended(String s, String s1, String s2,
			String s3);

	void reportSummary(String s, String s1, String s2);

	void reportText(String s);

	void reportTriple(String s, String s1, String s2);

	void reportFull(int i, String s, int j, String s1,
			String s2, String s3, String s4, int k);
}
