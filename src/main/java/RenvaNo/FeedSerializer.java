package RenvaNo;

// Serializer of a feed document (the <feed> element of a FeedContext).
class FeedSerializer {
	private final ElementNode document;

	FeedSerializer(ElementNode document) {
		this.document = document;
	}
}
