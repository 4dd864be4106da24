/*
 * Extends the list processor for SharePoint files. initFields sets the subfolder input, defaulting
 * it to "*", and clears flatten before the parent runs. mapFileFields copies several ows_ columns
 * into plain names and then submits one row per call.
 */
package RenvaNo;

public class SharePointFileMetadata extends ListResultProcessor implements ResultProcessor
{
	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void initFields(Command command) throws ProtocolException {
		command.getParameters().put("subfolder", SharePointHelper.getInputOrDefault("subfolder", command, "*"));
		flatten = false;
		super.initFields(command);
	}
	
	@Override
	public void mapFileFields(Command command) throws ProtocolException {
		super.mapFileFields(command);
		Request request = command.getRequest();

		// Expose the SharePoint "ows_" file columns under plain names
        request.set("filename", cleanValue(request.get("ows_fileleafref")));
        request.set("filesize", cleanValue(request.get("ows_file_x0020_size")));
        request.set("filetype", request.get("ows_file_x0020_type"));
        
        request.set("checkincomment", cleanValue(request.get("ows_checkincomment")));
        request.set("checkedoutto", cleanValue(request.get("ows_checkoutuser")));
        // Submitted after both the parent mapping and the renames, so the row carries both.
        command.submitRow();
	}

	
}
