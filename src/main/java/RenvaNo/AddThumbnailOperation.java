package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AddThumbnailOperation extends SharepointRequest implements ResultProcessor 
{
	private String urlTemplate = "{0}/_api/web/lists/getbytitle('{1}')/Items({2})/AddThumbnailFieldData(imageName='{3}',fieldInternalName='{4}')";

	@Override
	public void execute(RequestContext context) throws ServiceException 
	{
		String surl = context.getString("Url");
		
		// remove last slash
		if (StringUtils.endsWith(surl, "/", false))
			surl = surl.substring(0, surl.length() - 1);
		
		String listName = quote(context.getString("ListName"));
		String itemId = context.getString("ItemId");
		String fileName = quote(context.getString("FileName"));
		String inPath = context.getString("InputFilePath");
		
		String columnName = quote(context.getString("ColumnInternalName"));
		
		// check file extensions (of the image name when the bytes come from Content)
		String imagePath = StringUtils.isNullOrEmpty(inPath) ? context.getString("FileName") : inPath;
		if (!StringUtils.endsWith(imagePath, ".gif", true) &&
			!StringUtils.endsWith(imagePath, ".heic", true) &&
			!StringUtils.endsWith(imagePath, ".heif", true) &&
			!StringUtils.endsWith(imagePath, ".jpeg", true) &&
			!StringUtils.endsWith(imagePath, ".jpg", true) &&
			!StringUtils.endsWith(imagePath, ".jpe", true) &&
			!StringUtils.endsWith(imagePath, ".mef", true) &&
			!StringUtils.endsWith(imagePath, ".mrw", true) &&
			!StringUtils.endsWith(imagePath, ".nef", true) &&
			!StringUtils.endsWith(imagePath, ".nrw", true) &&
			!StringUtils.endsWith(imagePath, ".orf", true) &&
			!StringUtils.endsWith(imagePath, ".pano", true) &&
			!StringUtils.endsWith(imagePath, ".pef", true) &&
			!StringUtils.endsWith(imagePath, ".png", true) &&
			!StringUtils.endsWith(imagePath, ".rw2", true) &&
			!StringUtils.endsWith(imagePath, ".spm", true) &&
			!StringUtils.endsWith(imagePath, ".tif", true) &&
			!StringUtils.endsWith(imagePath, ".tiff", true) &&
			!StringUtils.endsWith(imagePath, ".xbm", true) &&
			!StringUtils.endsWith(imagePath, ".xcf", true) &&
			!StringUtils.endsWith(imagePath, ".svg", true) &&
			!StringUtils.endsWith(imagePath, ".ico", true) &&
			!StringUtils.endsWith(imagePath, ".bmp", true) &&
			!StringUtils.endsWith(imagePath, ".webp", true)
		)throw RequestErrors.invalidValue("Invalid file format.");
		
		// read file content if file path is provided
		InputStream fis = (InputStream) context.getObject("stream:content");
		
		if (StringUtils.isNullOrEmpty(inPath) && fis == null)
			throw RequestErrors.missingValue("Either InputFilePath or Content is required.");
		
		if (!StringUtils.isNullOrEmpty(inPath))
		{
			fis = FileAccess.openStream(context, inPath, 2);
			
			ClientConnection conn = (ClientConnection) context.getObject("connection");
			conn.setProperty("diskio", "AddImage");
		}
		
		this.urlTemplate = StringUtils.format(this.urlTemplate, new String[] { surl, listName, itemId, fileName, columnName });
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] content = StringUtils.readAllBytes(fis);
		baos.write(content, 0, content.length);
		
		this.send(context, this.urlTemplate);
		this.client.setContent(baos.toByteArray());
		
		this.post("POST");
	}
	
	@Override
	public String getBody() {
        return null;
    }
}
