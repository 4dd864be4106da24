package RenvaNo;

// Receiver of archive entries and their attributes.
public interface ArchiveSink {
}
