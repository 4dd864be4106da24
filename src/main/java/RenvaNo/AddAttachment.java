/*
 * Uploads an attachment to a list item through a SOAP request and turns the response into a result
 * row with Success and url. execute validates the parameters, then uploads either a file path or a
 * content stream supplied in the registry; result reads the returned file name from each response
 * row. siteUrl is shared state, so execute must set it before result builds the url.
 */
package RenvaNo;

import java.io.InputStream;

public class AddAttachment implements ServiceHandler, ResultProcessor 
{
    private String siteUrl;
    @Override
    public void execute(RequestContext registry1) throws ServiceException 
    {
        SharePointListRequest request = new SharePointListRequest(this);
        SharePointHelper.configureConnection(registry1, request);
        if(StringHelper.usePlatformHttpClient()){
            StringHelper.applyPlatformSettings(registry1, (String[]) null);
            request.configure("UsePlatformHTTPClient=true");
        }
        String cookie = request.configure("HttpCookies");
        if (!StringHelper.isEmpty(cookie)) 
        {
            request.configure("HttpCookies=" + cookie);
        }
        String key = registry1.getParameter("list")==null? "":registry1.getParameter("list");
        String index = registry1.getParameter("itemid")==null? "":registry1.getParameter("itemid");

        // Backslashes become forward slashes, and a non-empty file path requires the connection's
        // "diskio" access check before anything is sent.
        String title = registry1.getParameter("file")==null? "":registry1.getParameter("file").replace("\\", "/");
        if(!StringHelper.isEmpty(title)){
        	((ClientConnection)registry1.getAttribute("connection")).checkAccess("diskio", "AddAttachment");
        }
        try
        {
        	siteUrl = registry1.getParameter("siteurl");
        	if(StringHelper.isEmpty(siteUrl)){
        		throw OperationErrorFactory.createFormatted("The field URL is required to have a value in order to execute {1}","AddAttachment");
        	}
        	// The trailing slash lets result append the returned file name directly.
        	siteUrl = siteUrl.endsWith("/") ? siteUrl : siteUrl+"/";
        	request.setHandler(this);
 			request.setListName(key);
 			request.setResultPath(
				"/soap:Envelope/soap:Body/AddAttachmentResponse/");
            // Without a "stream:content" attribute the file parameter is uploaded; with one, the
            // stream is uploaded under the filename parameter, which is then required.
            if(registry1.getAttribute("stream:content") == null){
	    		request.setUpload(true);
	            request.addAttachment(index,title);
            }else{
            	if(StringHelper.isEmpty(registry1.getParameter("filename"))){
            		throw OperationErrorFactory.create("FileName is required when content is not null");
            	}
	 			request.setContent((InputStream)registry1.getAttribute("stream:content"));
	            request.setUpload(true);
                request.addAttachment(index,registry1.getParameter("filename"));
            }
        }
        catch (ServiceException excp)
        {
        	// A validation failure is reported and logged, and a failure row with Success false
        	// and a null URL is committed.
        	SharePointHelper.reportError(registry1, request, excp);
            SharePointHelper.logError(registry1, excp);
            registry1.setOutput("Success", "false");
            registry1.setOutput("URL", null);
            registry1.commitRow();
            
        }
        SharePointHelper.run(registry1, request);
    }
        
    @Override
    public String getName() 
    {
        return null;
    }

    @Override
    public void result(RequestContext registry1) throws ServiceException 
    {
		PropertyBag listItemRow = registry1.getResultRow();
    	String fileName = listItemRow.getValue("addattachmentresult");
    	// The response row is made writable before values are set on it.
    	listItemRow.setReadOnly(false);
    	// An empty addattachmentresult marks failure; otherwise url is siteUrl plus the name, e.g.
    	// "site/" and "a.txt" give "site/a.txt".
    	if (StringHelper.isEmpty(fileName))
    	{
    		listItemRow.setValue("Success", "false");
    	}
    	else
    	{
    		listItemRow.setValue("url", siteUrl + fileName);
    		listItemRow.setValue("Success", "true");
    	}
        registry1.commitRow();
    }
}
