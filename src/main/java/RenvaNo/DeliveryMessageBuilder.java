/*
 * Builds and reads a delivery header whose fields are each held in a ByteBuffer. The constructor
 * fills default values through the setters and commits them. parse walks the header document to
 * fill the same buffers, and it rejects a sender or receiver whose domain is anything other than
 * "DUNS". Both partner blocks are read by one helper. It moves into a node, reads domain,
 * identifier and an optional location value, then climbs back so the next read starts from the
 * level it began at.
 */
package RenvaNo;

/**
 * Delivery specific header.
 */
public class DeliveryMessageBuilder extends MessageHeader {
	private ByteBuffer messageType = new ByteBuffer();
	private ByteBuffer secureTransport = new ByteBuffer();
	private ByteBuffer messageDateTime = new ByteBuffer();
	private ByteBuffer receiverDomain = new ByteBuffer();
	private ByteBuffer receiverId = new ByteBuffer();
	private ByteBuffer receiverDuns = new ByteBuffer();
	private ByteBuffer senderDomain = new ByteBuffer();
	private ByteBuffer senderId = new ByteBuffer();
	private ByteBuffer senderDuns = new ByteBuffer();
	private ByteBuffer trackingId = new ByteBuffer();
	private boolean affirmation = true;

	/**
	 * init runs only after super(...) has returned, so the base header exists before the setters
	 * write into it.
	 */
	public DeliveryMessageBuilder(Object context) {
		super(context, "Delivery");
		init();
	}

	/**
	 * Sets both domains to "DUNS" and every other text field to empty. The finally block makes
	 * sure super.commit() runs even if a setter throws.
	 */
	protected void init() {
		try {
			setSecureTransport(true);
			setMessageDateTime("");
			setReceiverDomain("DUNS");
			setReceiverId("");
			setReceiverDuns("");
			setSenderDomain("DUNS");
			setSenderId("");
			setSenderDuns("");
			setTrackingId("");
		} catch (CryptoException e) {
		} finally {
			super.commit();
		}
	}

	@Override
	protected void parse() throws CryptoException {
		readValue(secureTransport,
				"/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator",
				true);

		readValue(messageDateTime,
				"/DeliveryHeader/messageDateTime/DateTimeStamp",
				"../..",
				true);

		addPartnerIdentification("messageReceiverIdentification",
				receiverDomain, receiverId,
				receiverDuns);

		// This check runs after the helper returns. A missing domain node has already been filled
		// with "DUNS" and passes; any other domain text that was read fails with code 3008.
		if (!receiverDomain.contentEquals("DUNS")) {
			throw new CryptoException(
					3008,
					"Unknown value for message receiver domain.");
		}

		addPartnerIdentification("messageSenderIdentification", senderDomain,
				senderId, senderDuns);

		if (!senderDomain.contentEquals("DUNS")) {
			throw new CryptoException(
					3008,
					"Unknown value for message sender domain.");
		}

		readValue(trackingId,
				"/DeliveryHeader/messageTrackingID/InstanceIdentifier", true);
	}

	/**
	 * Moves into nodeName/PartnerIdentification, reads the domain if present, then
	 * GlobalBusinessIdentifier, then locationID/Value if present. moveTo with false is used as a
	 * presence test, and each optional branch climbs back up by itself. The final moveTo("../..")
	 * leaves the cursor above nodeName.
	 */
	private void addPartnerIdentification(String nodeName, ByteBuffer system,
			ByteBuffer id, ByteBuffer duns) throws CryptoException {

		moveTo(nodeName + "/PartnerIdentification", true);

		if (moveTo("domain", false)) {
			readValue(system,
					"FreeFormText/", "../..", true);
		} else {
			system.set("DUNS");
		}

		readValue(id,
				"GlobalBusinessIdentifier", "..", true);

		// The location value is copied only when the node exists; otherwise duns keeps whatever it
		// held before.
		if (moveTo("locationID/Value", false)) {
			duns.set(currentText());
			moveTo("../..", true);
		}

		moveTo("../..", true);
	}

	public void setMessageType(String messageType) {
		setValue(this.messageType, messageType);
	}

	public void setAffirmation(boolean affirmation) {
		this.affirmation = affirmation;
	}

	public void setMessageDateTime(String messageDateTime)
			throws CryptoException {
		setValue(this.messageDateTime, messageDateTime);
	}

	public void setReceiverId(String receiverId) throws CryptoException {
		setValue(this.receiverId, receiverId);
	}

	public void setReceiverDomain(String receiverDomain) throws CryptoException {
		setValue(this.receiverDomain, receiverDomain);
	}

	public void setReceiverDuns(String receiverDuns) throws CryptoException {
		setValue(this.receiverDuns, receiverDuns);
	}

	public void setSenderId(String senderId) throws CryptoException {
		setValue(this.senderId, senderId);
	}

	public void setSenderDomain(String senderDomain) throws CryptoException {
		setValue(this.senderDomain, senderDomain);
	}

	public void setSenderDuns(String senderDuns) throws CryptoException {
		setValue(this.senderDuns, senderDuns);
	}

	public void setTrackingId(String trackingId) throws CryptoException {
		setValue(this.trackingId, trackingId);
	}

	public void setSecureTransport(boolean secureTransport)
			throws CryptoException {
		setValue(this.secureTransport, secureTransport);
	}
}
