package RenvaNo;

// Makes EDI nodes by type (see EdiNode), optionally over a segment or with string content.
interface EdiNodeCreator {
	EdiNode createNode(int nodeType);

	EdiNode createNode(int nodeType, String content);

	EdiNode createNode(int nodeType, EdiSegment segment);

	EdiNode createNode(int nodeType, EdiSegment segment, String content);
}
