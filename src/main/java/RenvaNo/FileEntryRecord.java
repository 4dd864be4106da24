/*
 * Holds one file or folder entry: name, owner, server path, size, modification text, checksum and
 * folder flag, of which only the folder flag is readable here.
 */
package RenvaNo;

public class FileEntryRecord extends AbstractNodeFactory {
    
    private String serverPath;
    
    private long length;
    
    private String modified;
    
    private String owner;
    
    private String checksum;
    
    private String title;
    
    private boolean folder;
    
    /**
     * The argument order differs from the field order: the first argument becomes the title and
     * the third becomes the server path.
     */
    public FileEntryRecord(String fileName, String fileOwner, String sourcePath, long fileSize, String lastModified, String fileChecksum, boolean isFolder) {
        serverPath = sourcePath;
        length = fileSize;
        modified = lastModified;
        owner = fileOwner;
        checksum = fileChecksum;
        title = fileName;
        folder = isFolder;
    }
    
    /**
     * Every string starts empty rather than null.
     */
    public FileEntryRecord() {
        serverPath = "";
        length = 0;
        modified = "";
        owner = "";
        checksum = "";
        title = "";
        folder = false;
    }
    
    public boolean isFolder() {
        return folder;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
