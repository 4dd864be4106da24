package RenvaNo;

/**
 * Callback for file transfers.
 */
public interface FileUploadListener {

    /**
     * Handles the next chunk of data.
     * @param data - chunk data
     * @param path - destination path
     * @param name - file name
     * @param chunkId - chunk id
     * @param offset - offset in file
     * @param length - total file length
     */
    void uploadChunk(byte[] data, String path, String name, String chunkId, int offset, int length);

    /**
     * Saves or uploads the specified file.
     * @param data - file data
     * @param name - destination file name
     * @param type - destination file type
     * @param path - destination path
     * @param fromSd - file is on SD card
     */
    void saveFile(byte[] data, String name, String type, String path, boolean fromSd);

    /**
     * Notifies about a file transfer error.
     * @param errorCode - error code
     * @param errorMessage - error message
     * @param filePath - file path
     */
    void onError(int errorCode, String errorMessage, String filePath);
}
