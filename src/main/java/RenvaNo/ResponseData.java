package RenvaNo;

import java.util.Vector;

/**
 * Decoded OCSP ResponseData: version, responder ID, production time, single responses and optional
 * extensions.
 */
class ResponseData {

	// The version of the response
	public int version = 0;

	// The name of the responder
	public PlaceholderWrapper responderName = null;

	// The key hash of the responder
	public byte[] responderKeyHash = null;

	// The time when the response was produced
	public String producedAt = "";

	// The list of responses
	public Vector<OcspSingleResponse> responses = new Vector<OcspSingleResponse>();

	// The list of extensions
	public Vector<ResponseExtension> extensions = null;

	// Decodes the response data.
	public void decode(AsnDerParser parser) {

		// Parse the response data
		parser.beginSequence();

		// Extract the tag
		int tag = parser.getTag();
		// Tag [0] holds the explicit version. When it is absent, the default version 0 applies.
		if (tag == 0xA0) {
			parser.expectTag(tag);

			// Read the version
			version = parser.readInt32();

			parser.endElement();

			// Parse the next token
			tag = parser.getTag();
		} else {
			version = 0;
		}

		// Parse the responder id
		if (tag == 0xA1) {
			// ResponderID is a choice between [1], a name, and [2], a key hash. Any other tag
			// throws error code 446.
			parser.expectTag(tag);

			// Read the name
			responderName = new PlaceholderWrapper();
			responderName.decode(parser);

			parser.endElement();
		} else if (tag == 0xA2) {
			parser.expectTag(tag);

			// Read the hash
			responderKeyHash = parser.readContent();

			parser.endElement();
		} else {
			// Unsupported
			throw new CryptoException(446, "Unsupported ResponderID type: " + tag);
		}

		// Read the generalized time
		producedAt = parser.readGeneralizedTime();

		// Start a new sequence
		parser.beginSequence();

		// Reads single responses until the inner sequence ends, so an empty sequence leaves the
		// list empty.
		while (parser.hasMoreChildren()) {
			// Parse the single response
			OcspSingleResponse singleResponse = new OcspSingleResponse();
			singleResponse.parse(parser);

			// Add it to the list
			responses.add(singleResponse);
		}

		parser.endSequence();

		// Parse the extensions
		if (parser.hasMoreChildren()) {
			tag = parser.getTag();
			// Extensions are optional. The extensions field stays null when they are absent or
			// when the next element is not tagged [1].
			if (tag == 0xA1) {
				// Extensions found
				extensions = new Vector<ResponseExtension>();
				parser.expectTag(tag);
				ResponseExtension.readAll(parser, extensions);
				parser.endElement();
			}
		}

		// End the sequence
		parser.endSequence();
	}
}
