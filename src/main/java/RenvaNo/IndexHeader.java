package RenvaNo;

// Header of an archive offset index.
class IndexHeader {
}
