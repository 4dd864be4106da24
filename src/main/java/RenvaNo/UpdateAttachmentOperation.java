package RenvaNo;

// UpdateAttachment: PUT (POST with X-HTTP-Method PUT) the new bytes to {Url}/_api/web/lists/GetByTitle('{ListTitle}')/items({ItemId})/AttachmentFiles('{FileName}')/$value
public class UpdateAttachmentOperation extends AddAttachmentOperation {
	@Override
	protected String target() {
		return "{0}/_api/web/lists/GetByTitle('{1}')/items({2})/AttachmentFiles('{3}')/$value";
	}

	@Override
	protected String method() {
		return "PUT";
	}
}
