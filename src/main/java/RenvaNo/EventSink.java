package RenvaNo;

/**
 * Receiver for events and verbose output.
 */
public interface EventSink {
    /**
     * Report an informational event.
     *
     * @param id the identifier of the event.
     * @param text the text for the event.
     */
    void logInfo(int id, String text);

    /**
     * Report a warning event.
     *
     * @param id the identifier of the event.
     * @param text the text for the event.
     */
    void logWarning(int id, String text);

    /**
     * Report an error event.
     *
     * @param id the identifier of the event.
     * @param text the text for the event.
     */
    void logError(int id, String text);

    /**
     * Reports a set of flags for an operation.
     *
     * @param operation the operation.
     * @param qualifiers the flags.
     */
    void reportFlags(String operation, boolean[] qualifiers);

    /**
     * Reports connection details.
     *
     * @param service the service.
     * @param token the token.
     * @param secret the secret.
     * @param signature the signature.
     * @param options the options.
     * @param isTest the test flag.
     */
    void reportConnection(String service, String token, String secret, String signature, String options,
        boolean isTest);

    /**
     * Reports output in byte[] form.
     *
     * @param buffer the data.
     * @param operation the operation.
     * @param source the source.
     * @param target the target.
     * @param qualifiers the flags.
     */
    void reportBytes(byte buffer[], String operation, String source, String target, boolean qualifiers[]);

    /**
     * Reports output in text form.
     *
     * @param text the text to be reported.
     */
    void reportMessage(String text);

    /**
     * Reports a record.
     *
     * @param numRecords the number of records.
     * @param length the length.
     * @param eventId the event identifier.
     * @param serialized the serialized data.
     */
    void reportRecord(int numRecords, long length, int eventId, byte[] serialized);
}
