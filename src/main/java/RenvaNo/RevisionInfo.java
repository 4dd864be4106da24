package RenvaNo;

// Capability flags of a client connection (CLIENT_PROTOCOL_41 0x200, CLIENT_DEPRECATE_EOF 0x1000000...).
class RevisionInfo implements EncodingRevision {
    private final int capabilities;

    public RevisionInfo(int capabilities) {
        this.capabilities = capabilities;
    }
}
