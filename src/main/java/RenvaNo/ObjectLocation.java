package RenvaNo;

// Where a script object is: a file (filePath), or its text (content) from a schema definition (sourceKind 4),
// a resource (1) or the embedded catalog (2).
public class ObjectLocation {
    public String fileName;
    public String directory;
    public String filePath;
    public String content;
    public int sourceKind;
}
