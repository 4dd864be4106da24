/*
 * Uploads an image to one list item's thumbnail column through a REST call. It reads the site URL,
 * list name, item id, image name and column name from the request context and checks the image's
 * extension. It then takes the bytes from a local file or from a supplied content stream, fills
 * the URL template and posts the bytes as the request body.
 */
package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AddThumbnailOperation extends SharepointRequest implements ResultProcessor 
{
	/**
	 * Placeholders {0} to {4} are filled in order with the trimmed URL, the quoted list name, the
	 * item id, the quoted image name and the quoted column name; execute stores the filled text
	 * back into this field.
	 */
	private String urlTemplate = "{0}/_api/web/lists/getbytitle('{1}')/Items({2})/AddThumbnailFieldData(imageName='{3}',fieldInternalName='{4}')";

	@Override
	public void execute(RequestContext context) throws ServiceException 
	{
		// Removing one trailing slash keeps the template's "{0}/_api" from producing "//_api".
		String surl = context.getString("Url");
		
		// remove last slash
		if (StringUtils.endsWith(surl, "/", false))
			surl = surl.substring(0, surl.length() - 1);
		
		String listName = quote(context.getString("ListName"));
		String itemId = context.getString("ItemId");
		String inPath = context.getString("InputFilePath");
		// When FileName is empty and a path is given, the image name is the path's last segment,
		// e.g. InputFilePath "pics/cat.png" gives "cat.png"; otherwise FileName is used as given.
		String fileName = quote(StringUtils.isNullOrEmpty(context.getString("FileName")) && inPath != null ? new java.io.File(inPath).getName() : context.getString("FileName")); // the input file's name without FileName
		
		String columnName = quote(context.getString("ColumnInternalName"));
		
		String givenPath = inPath; // the extensions checked are the image name's when the bytes come from Content
		// Only for the extension check does inPath fall back to FileName; it is restored right
		// after, so an empty path still means the bytes come from the content stream.
		if (StringUtils.isNullOrEmpty(inPath))
			inPath = context.getString("FileName");
		// check file extensions
		if (!StringUtils.endsWith(inPath, ".gif", true) &&
			!StringUtils.endsWith(inPath, ".heic", true) &&
			!StringUtils.endsWith(inPath, ".heif", true) &&
			!StringUtils.endsWith(inPath, ".jpeg", true) &&
			!StringUtils.endsWith(inPath, ".jpg", true) &&
			!StringUtils.endsWith(inPath, ".jpe", true) &&
			!StringUtils.endsWith(inPath, ".mef", true) &&
			!StringUtils.endsWith(inPath, ".mrw", true) &&
			!StringUtils.endsWith(inPath, ".nef", true) &&
			!StringUtils.endsWith(inPath, ".nrw", true) &&
			!StringUtils.endsWith(inPath, ".orf", true) &&
			!StringUtils.endsWith(inPath, ".pano", true) &&
			!StringUtils.endsWith(inPath, ".pef", true) &&
			!StringUtils.endsWith(inPath, ".png", true) &&
			!StringUtils.endsWith(inPath, ".rw2", true) &&
			!StringUtils.endsWith(inPath, ".spm", true) &&
			!StringUtils.endsWith(inPath, ".tif", true) &&
			!StringUtils.endsWith(inPath, ".tiff", true) &&
			!StringUtils.endsWith(inPath, ".xbm", true) &&
			!StringUtils.endsWith(inPath, ".xcf", true) &&
			!StringUtils.endsWith(inPath, ".svg", true) &&
			!StringUtils.endsWith(inPath, ".ico", true) &&
			!StringUtils.endsWith(inPath, ".bmp", true) &&
			!StringUtils.endsWith(inPath, ".webp", true)
		)throw RequestErrors.invalidValue("Invalid file format.");
		inPath = givenPath;
		
		// read file content if file path is provided
		InputStream fis = (InputStream) context.getObject("stream:content");
		
		if (StringUtils.isNullOrEmpty(inPath) && fis == null)
			throw RequestErrors.missingValue("Either InputFilePath or Content is required.");
		
		if (!StringUtils.isNullOrEmpty(inPath))
		{
			// A given path takes precedence over any supplied content stream, and only this file
			// branch sets the connection's diskio property.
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
