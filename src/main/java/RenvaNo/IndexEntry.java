package RenvaNo;

// An entry of an archive offset index.
class IndexEntry {
}
