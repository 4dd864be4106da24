package RenvaNo;

// Per-document state of a feed writer: entries written so far.
class WriterContext {
	int entriesWritten = 0;
}
