package RenvaNo;

// The CSOM chunked-upload call a chunk is sent with (File.StartUpload, ContinueUpload, FinishUpload).
public enum UploadStage {
	StartUpload, ContinueUpload, FinishUpload
}
