/*
 * Builds a REST URL for one list item's attachment, sends it, issues an HTTP DELETE, and commits a
 * row whose Success is true only for status 200.
 */
package RenvaNo;

public class GetAttachment extends  SharepointRequest implements
        ResultProcessor 
{
    
    /**
     * Placeholders {0} to {3} take the site URL, list title, item id and file name; execute
     * overwrites this field with the formatted URL.
     */
    private String urlTemplate = "{0}/_api/web/lists/GetByTitle('{1}')/items({2})/AttachmentFiles('{3}')";
  
    @Override
    public void execute(RequestContext registry1) throws ServiceException 
    {
        String siteUrl = registry1.getParameter("Url");
        // Only the list title and file name are encoded; the site URL and item id are inserted as
        // given.
        String listName = encode(registry1.getParameter("ListTitle"));
        String id = registry1.getParameter("ItemId");
        String attachmentName = encode(registry1.getParameter("FileName"));
        urlTemplate = StringHelper.format(urlTemplate,new String[] { siteUrl,listName,id,attachmentName });
        send(registry1,urlTemplate);
        client.execute("DELETE");
        if (client.getStatusCode() == 200) 
        {
            PropertyBag resultRow = registry1.getResultRow();
            resultRow.setValue("Success", "true");
        }
        else
        {
            PropertyBag resultRow = registry1.getResultRow();
            resultRow.setValue("Success", "false");
        }
        registry1.commitRow();
    }
        
    @Override
    public String getName() 
    {
        return null;
    }
}
