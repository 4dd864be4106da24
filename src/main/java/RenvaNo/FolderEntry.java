package RenvaNo;

// A folder: the FileInfo a file's parent is.
public class FolderEntry extends FileInfo {
}
