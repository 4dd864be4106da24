/*
 * Builds and sends SOAP calls to a SharePoint Lists web service. It reads list items, list
 * collections, attachments and versions, and writes item batches to create, update, delete and
 * move items. Settings live in XmlBuffer and boolean fields, set through setters or config strings
 * and restored by reset, which the constructor calls. Most operations call beginRequest,
 * validateListSpecified, beginSoapCall, add their parameters and send through the parent class;
 * parsed responses reach onResponse. Items are built up with addItem and the index-based setters
 * before a batch call turns them into Method elements. execute instead downloads a remote file
 * through the parent's transfer settings.
 */
package RenvaNo;

import java.io.InputStream;
import java.util.Vector;

public class SharePointListRequest extends SharePointSoapClient
{
    /**
     * Holds ListItemEntry objects by position. A batch writes one Method per entry, with the
     * entry's index as its ID. reset clears this list, and so does getListItems when no paging
     * token is set.
     */
    private Vector items = new Vector();
    /**
     * Set only when the constructor's first argument is a ListConnection. In the shown code its
     * subtype only chooses the error message in validateListSpecified.
     */
    private ListConnection list = null;
    /**
     * When set, a missing list name always produces the "List input" error, whatever the
     * connection type.
     */
    private boolean listMissing = false;
    private XmlBuffer listName = new XmlBuffer();
    private XmlBuffer query = new XmlBuffer();
    /**
     * Used once: getListItems writes it into a Paging element and then clears it.
     */
    private XmlBuffer pagingToken = new XmlBuffer();
    private XmlBuffer scope = new XmlBuffer();
    /**
     * Read and written only through config here. buildUpdateBatch uses each entry's own raw entry
     * instead.
     */
    private XmlBuffer rawEntry = new XmlBuffer();
    private XmlBuffer rowLimit = new XmlBuffer();
    private XmlBuffer subfolder = new XmlBuffer();
    /**
     * When non-empty, its contents replace all QueryOptions children that getListItems would
     * otherwise generate.
     */
    private XmlBuffer queryOptions = new XmlBuffer();
    private XmlBuffer filePath = new XmlBuffer();
    private XmlBuffer viewId = new XmlBuffer();
    private boolean returnItems;
    private boolean moderate;
    private boolean expandRecurrence;
    private boolean includeUnspecifiedFields;
    private boolean includeFieldsWithViewId;
    private boolean continueOnError;
    private boolean escapeXml;
    private boolean useRawTagNames;
    private boolean allowLocalFile;
    private boolean dateInUtc;

    /**
     * A stream set here takes priority over any file when adding an attachment.
     */
    private java.io.InputStream inputStream = null;

    public SharePointListRequest(Object object)
    {
        this(object, null);
    }

    public SharePointListRequest(Object object, Object object1)
    {
        // The second argument goes to the parent. The first is kept only if it is a
        // ListConnection.
        super(object1);
        if (object instanceof ListConnection)
        {
            list = (ListConnection) object;
        }
        // reset runs last so every setting starts at its default.
        reset();
    }

    public String getFilePath()
    {
        return filePath.getValue();
    }

    public void setFilePath(String s)
    {
        filePath.set(s);
    }

    public void setInputStream(InputStream stream)
    {
        inputStream = stream;
    }

    @Override
    public void reset()
    {
        super.reset();
        filePath.set("");
        listName.set("");
        query.set("");
        pagingToken.set("");
        scope.set("");
        rawEntry.set("");
        rowLimit.set("");
        subfolder.set("");
        queryOptions.set("");
        items.clear();
        viewId.set("");

        // Defaults: return items, include unspecified fields, continue on batch errors, escape
        // values, use raw tag names, disallow the local file and send local dates.
        returnItems = true;
        moderate = false;
        expandRecurrence = false;
        includeUnspecifiedFields = true;
        includeFieldsWithViewId = false;
        continueOnError = true;
        escapeXml = true;
        useRawTagNames = true;
        allowLocalFile = false;
        dateInUtc = false;
        inputStream = null;
    }

    public void addAttachment(String attachmentName, String fileName) throws ServiceException
    {
        sendAddAttachment(attachmentName, fileName);
    }

    public void sendAddAttachment(String attachmentName, String fileName) throws ServiceException
    {
        XmlBuffer xmlBuffer = new XmlBuffer();
        XmlBuffer xmlBuffer1 = new XmlBuffer();
        AttachmentData attachmentData = new AttachmentData();
        beginRequest();
        validateListSpecified();
        // The attachment source is chosen in this order: the stream, then filePath when
        // allowLocalFile is set and filePath is non-empty, then fileName.
        if (inputStream != null)
        {
            loadAttachment(inputStream, attachmentData);
        }
        else
        {
            if (allowLocalFile && filePath.length() > 0)
            {
                loadAttachmentFile(filePath.getValue(), attachmentData);
            }
            else
            {
                loadAttachmentFile(fileName, attachmentData);
            }
        }
        xmlBuffer1.set(fileName);
        // keep only the part after the last '/'
        if (xmlBuffer1.lastIndexOf('/') >= 0)
        {
            // For example, "docs/a/report.pdf" is sent as "report.pdf". Only '/' is treated as a
            // separator.
            xmlBuffer1.keepFrom(xmlBuffer1.lastIndexOf('/') + 1);
        }
        beginSoapCall("AddAttachment", xmlBuffer);
        addParameter("listName", listName.getValue());
        addParameter("listItemID", attachmentName);
        addParameter("fileName", xmlBuffer1.getValue());
        addBinaryParameter("attachment", attachmentData.getData(), attachmentData.getLength());
        Object obj = null;
        sendRequest(ResultUrls.getUrl(), true);
    }

    public void addItem()
    {
        items.add(new ListItemEntry());
    }

    /**
     * Sets the number of fields of entry i, which buildUpdateBatch loops over. An index outside
     * the list makes Vector.elementAt throw.
     */
    public void setItemFlag(int i, int j)
    {
        ((ListItemEntry) items.elementAt(i)).setFieldCount(j);
    }

    public void setItemMode(int i, int j)
    {
        ((ListItemEntry) items.elementAt(i)).selectField(j);
    }

    public void setItemName(int i, String s)
    {
        ((ListItemEntry) items.elementAt(i)).setFieldName(s);
    }

    public void setItemValue(int i, String s)
    {
        ((ListItemEntry) items.elementAt(i)).setFieldValue(s);
    }

    public int getItemFlag(int i)
    {
        return ((ListItemEntry) items.elementAt(i)).getFieldCount();
    }

    public int getItemCount()
    {
        return items.size();
    }

    public void createItem() throws ServiceException
    {
        sendNewRequest();
    }

    public void sendNewRequest() throws ServiceException
    {
        beginRequest();
        validateListSpecified();
        buildUpdateBatch("New");
    }

    public void deleteAttachment(String attachmentName, String fileName) throws ServiceException
    {
        sendDeleteAttachment(attachmentName, fileName);
    }

    public void sendDeleteAttachment(String attachmentName, String fileName) throws ServiceException
    {
        // The attachment to remove is identified by the url parameter, not by a bare file name.
        XmlBuffer xmlBuffer = new XmlBuffer();
        beginRequest();
        validateListSpecified();
        beginSoapCall("DeleteAttachment", xmlBuffer);
        addParameter("listName", listName.getValue());
        addParameter("listItemID", attachmentName);
        addParameter("url", fileName);
        sendSimpleRequest(ResultUrls.getUrl());
    }

    public void deleteItems() throws ServiceException
    {
        beginRequest();
        validateListSpecified();
        buildUpdateBatch("Delete");
    }

    public void getAttachments(String s) throws ServiceException
    {
        XmlBuffer xmlbuffer = new XmlBuffer();
        XmlBuffer xmlBuffer1 = new XmlBuffer();
        beginRequest();
        validateListSpecified();
        beginSoapCall("GetAttachmentCollection", xmlbuffer);
        addParameter("listName", listName.getValue());
        addParameter("listItemID", s);
        xmlBuffer1.set(xmlbuffer.getValue());
        xmlBuffer1.append("/Attachments");
        // Rows are parsed from each child of the Attachments element under the call's result path.
        sendAndParse(ResultUrls.getUrl(), xmlbuffer.getValue() + "/Attachments/*/");
    }

    public void getVersions(String s, String s1, String s2)
            throws ServiceException
    {
        XmlBuffer xmlbuffer = new XmlBuffer();
        XmlBuffer xmlbuffer1 = new XmlBuffer();
        XmlBuffer xmlbuffer2 = new XmlBuffer();
        // Unlike the other calls, no list name is checked; the list id is passed directly as
        // strlistID.
        beginRequest();
        beginSoapCall("GetVersionCollection", xmlbuffer);
        addParameter("strlistID", s);
        addParameter("strlistItemID", s1);
        addParameter("strFieldName", s2);
        // Version parsing is switched on before sending so that the response is read as versions.
        setParseVersions(true);
        sendAndParse(ResultUrls.getUrl(), xmlbuffer.getValue() + "/Versions/*/");
    }

    public void getListItems() throws ServiceException
    {
        XmlBuffer xmlbuffer = new XmlBuffer();
        XmlBuffer xmlbuffer1 = new XmlBuffer();
        XmlBuffer xmlbuffer2 = new XmlBuffer();
        beginRequest();
        validateListSpecified();
        beginSoapCall("GetListItems", xmlbuffer);
        addParameter("listName", listName.getValue());
        addParameter("viewName", viewId.getValue());
        addXmlParameter("query", query.getValue());
        // Items are cleared only for a first-page call. A call that carries a paging token keeps
        // the items already held.
        if (pagingToken.length() == 0)
        {
            items.clear();
        }
        buildViewFields(xmlbuffer2, useRawTagNames);
        // viewFields is sent when includeFieldsWithViewId is set or no view id is given. With a
        // view id and the flag off it is empty, so the view decides the fields.
        addXmlParameter("viewFields", includeFieldsWithViewId ? xmlbuffer2.getValue() : viewId.length() > 0 ? "" : xmlbuffer2.getValue());
        addParameter("rowLimit", rowLimit.getValue());
        XmlBuffer xmlbuffer3 = new XmlBuffer();
        xmlbuffer3.set("<QueryOptions>");
        // Custom query options replace the generated ones entirely. In that case a pending paging
        // token is neither sent nor cleared.
        if (queryOptions.length() > 0)
        {
            xmlbuffer3.append(queryOptions.getValue());
        }
        else
        {
            if (subfolder.length() > 0)
            {
                xmlbuffer3.append("<Folder>");
                xmlbuffer3.append(subfolder.getValue());
                xmlbuffer3.append("</Folder>");
            }
            if (expandRecurrence)
            {
                xmlbuffer3.append("<ExpandRecurrence>TRUE</ExpandRecurrence>");
            }
            if (pagingToken.length() > 0)
            {
                xmlbuffer3.append("<Paging ListItemCollectionPositionNext=\"");
                // The token is escaped as an attribute value. It is then cleared, so the next call
                // starts from the first page unless a new token is set.
                xmlbuffer3.appendEscaped(pagingToken.getValue());
                xmlbuffer3.append("\" />");
                pagingToken.clear();
            }
            if (scope.length() > 0)
            {
                xmlbuffer3.append("<ViewAttributes Scope=\"");
                xmlbuffer3.append(scope.getValue());
                xmlbuffer3.append("\" />");
            }
            xmlbuffer3.append("<DateInUtc>");
            xmlbuffer3.append(dateInUtc ? "TRUE" : "FALSE");
            xmlbuffer3.append("</DateInUtc>");
        }
        xmlbuffer3.append("</QueryOptions>");
        addXmlParameter("queryOptions", xmlbuffer3.getValue());
        addParameter("webID", "");
        // Each child of listitems/rs:data becomes a parsed row.
        sendAndParse(ResultUrls.getUrl(), xmlbuffer.getValue() + "/listitems/rs:data/*/");
    }

    public void updateItems() throws ServiceException
    {
        beginRequest();
        validateListSpecified();
        buildUpdateBatch("Update");
    }

    public void moveItems() throws ServiceException
    {
        beginRequest();
        validateListSpecified();
        buildUpdateBatch("Move");
    }

    public void execute(String s) throws ServiceException
    {
        // An empty remote file name is rejected before any transfer state is changed.
        if (StringHelper.isEmpty(s))
        {
            throw OperationErrorFactory.inputError("The RemoteFile input cannot be empty");
        }
        super.clearRequest();
        setTransferMode(1);
        setTransferUser(getAuthUser());
        setTransferPassword(getAuthPassword());
        applyProxySettings();
        applyAuthSettings();
        // The download goes to the parent's output stream if one is set; otherwise it goes to the
        // file at getFilePath.
        if (super.getOutputStream() != null)
        {
            super.setDownloadStream(super.getOutputStream());
        }
        else
        {
            super.setLocalFile(getFilePath());
        }
        setResourceUrl(s);
        performTransfer(1);
    }

    private void validateListSpecified() throws ServiceException
    {
        // The check fires only when listName is empty. listMissing takes precedence; after that
        // the connection type chooses the error, and otherwise the List property is reported as
        // unset.
        if (listName.length() == 0)
        {
            if (listMissing)
            {
                throw OperationErrorFactory.inputError("List input has not been specified.");
            }
            if ((list instanceof TableListConnection) || (list instanceof ViewListConnection) || (list instanceof QueryListConnection))
            {
                throw OperationErrorFactory.missingValue("The list(table) in which the item is to be created/updated/removed must be specified.");
            }
            if (list instanceof ItemListConnection)
            {
                throw OperationErrorFactory.missingValue("The list must be specified.");
            }
            else
            {
                throw OperationErrorFactory.propertyNotSet("List");
            }
        }
    }

    private void buildUpdateBatch(String s) throws ServiceException
    {
        XmlBuffer xmlbuffer = new XmlBuffer();
        XmlBuffer xmlbuffer1 = new XmlBuffer();
        XmlBuffer xmlbuffer2 = new XmlBuffer();
        XmlBuffer xmlbuffer3 = new XmlBuffer();
        XmlBuffer xmlbuffer4 = new XmlBuffer();

        // Continue lets the server process the remaining methods after a failure; Return stops at
        // the first one.
        if (continueOnError)
        {
            xmlbuffer.set("<Batch OnError=\"Continue\"");
        }
        else
        {
            xmlbuffer.set("<Batch OnError=\"Return\"");
        }
        if (subfolder.length() > 0)
        {
            xmlbuffer.append(" RootFolder=\"");
            xmlbuffer.append(subfolder.getValue());
            xmlbuffer.append("\"");
        }
        if (dateInUtc)
        {
            xmlbuffer.append(" DateInUtc=\"True\"");
        }
        xmlbuffer.append(">");
        // Two items with one field each give <Method ID="0" Cmd="Update"><Field
        // Name="...">v</Field></Method> and then ID="1". When moderate is set, every method uses
        // Cmd Moderate instead of the given command.
        for (int i = 0; i < items.size(); i++)
        {
            xmlbuffer.append("<Method ID=\"");
            xmlbuffer.appendInt(i);
            xmlbuffer.append("\" Cmd=\"");
            if (moderate)
            {
                xmlbuffer.append("Moderate");
            }
            else
            {
                xmlbuffer.append(s);
            }
            xmlbuffer.append("\">");
            ListItemEntry listitementry = (ListItemEntry) items.get(i);
            for (int j = 0; j < listitementry.getFieldCount(); j++)
            {
                listitementry.selectField(j);
                // a field without a raw entry is written as a name/value pair
                if (lengthOf(listitementry.getRawEntry()) == 0)
                {
                    xmlbuffer1.set(listitementry.getFieldName());
                    // The field name is encoded before being written as the Name attribute.
                    encodeFieldName(xmlbuffer1, xmlbuffer2);
                    xmlbuffer.append("<Field Name=\"");
                    xmlbuffer.append(xmlbuffer2.getValue());
                    xmlbuffer.append("\">");
                    if (escapeXml)
                    {
                        xmlbuffer.appendEscaped(listitementry.getFieldValue());
                    }
                    else
                    {
                        // With escaping off, the value is inserted as markup exactly as given.
                        xmlbuffer.append(listitementry.getFieldValue());
                    }
                    xmlbuffer.append("</Field>");
                }
                else
                {
                    // A raw entry is inserted verbatim in place of a Field element.
                    xmlbuffer.append(listitementry.getRawEntry());
                }
            }
            xmlbuffer.append("</Method>");
        }
        xmlbuffer.append("</Batch>");
        beginSoapCall("UpdateListItems", xmlbuffer4);
        addParameter("listName", listName.getValue());
        addXmlParameter("updates", xmlbuffer.getValue());
        // Three alternative result paths, separated by ';', cover the different shapes of an
        // UpdateListItems response.
        sendAndParse(ResultUrls.getUrl(), xmlbuffer4.getValue() + "/Results/Result/z:row/;/soap:Envelope/soap:Body/UpdateListItems/Response/UpdateListItems/Result/Results/;/soap:Envelope/soap:Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result/");
    }

    // the attachment content comes from a stream (setContent) or a local file
    public void setContent(InputStream stream)
    {
        setInputStream(stream);
    }

    /**
     * Only forwards the flag to the parent's upload mode.
     */
    public void setUpload(boolean upload)
    {
        setUploadMode(upload);
    }

    private String nextPagingToken = "";

    // rs:data@ListItemCollectionPositionNext of the last GetListItems response ("" when no more pages)
    public String getNextPagingToken()
    {
        return nextPagingToken;
    }

    @Override
    protected void onResponse(org.w3c.dom.Element root) throws ServiceException
    {
        org.w3c.dom.Element data = XmlNavigator.findFirst(root, "data");
        // A missing data element gives "". A missing attribute also gives "", since DOM
        // getAttribute returns an empty string for absent attributes.
        nextPagingToken = data == null ? "" : data.getAttribute("ListItemCollectionPositionNext");
    }

    // Lists.asmx GetListCollection: a row per list (Title, ID, BaseType, BaseTemplate, DefaultViewUrl, ItemCount...)
    public void getListCollection() throws ServiceException
    {
        XmlBuffer xmlbuffer = new XmlBuffer();
        // This call needs no list name, so validateListSpecified is skipped.
        beginRequest();
        beginSoapCall("GetListCollection", xmlbuffer);
        sendAndParse(ResultUrls.getUrl(), xmlbuffer.getValue() + "/Lists/*/");
    }

    public void setListName(String s)
    {
        listName.set(s);
    }

    public void setPagingToken(String s)
    {
        pagingToken.set(s);
    }

    public void setQuery(String s)
    {
        query.set(s);
    }

    public void setListMissing(boolean flag)
    {
        listMissing = flag;
    }

    @Override
    public String config(String s) throws ServiceException
    {
        // Parses the string into a RequestParameter and applies it. The result is the current
        // value for a query, or "" after a set.
        return applyConfig(new RequestParameter(s));
    }

    @Override
    protected String applyConfig(RequestParameter RequestParameter) throws ServiceException
    {
        // For each known name, the query form returns the current value (booleans as "true" or
        // "false") and the other form stores the new value. Unknown names go to the parent.
        if (RequestParameter.nameIs("RowLimit"))
        {
            if (RequestParameter.isQuery())
            {
                return rowLimit.getValue();
            }
            rowLimit.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("RawEntry"))
        {
            if (RequestParameter.isQuery())
            {
                return rawEntry.getValue();
            }
            rawEntry.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("Subfolder"))
        {
            if (RequestParameter.isQuery())
            {
                return subfolder.getValue();
            }
            subfolder.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("ExpandRecurrence"))
        {
            if (RequestParameter.isQuery())
            {
                return expandRecurrence + "";
            }
            expandRecurrence = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("IncludeUnspecifiedFields"))
        {
            if (RequestParameter.isQuery())
            {
                return includeUnspecifiedFields + "";
            }
            includeUnspecifiedFields = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("Scope"))
        {
            if (RequestParameter.isQuery())
            {
                return scope.getValue();
            }
            scope.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("QueryOptions"))
        {
            if (RequestParameter.isQuery())
            {
                return queryOptions.getValue();
            }
            queryOptions.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("ViewId"))
        {
            if (RequestParameter.isQuery())
            {
                return viewId.getValue();
            }
            viewId.set(RequestParameter.getValue());
        }
        else if (RequestParameter.nameIs("ReturnItems"))
        {
            if (RequestParameter.isQuery())
            {
                return returnItems + "";
            }
            returnItems = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("Moderate"))
        {
            if (RequestParameter.isQuery())
            {
                return moderate + "";
            }
            moderate = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("IncludeFieldsWithViewId"))
        {
            if (RequestParameter.isQuery())
            {
                return includeFieldsWithViewId + "";
            }
            includeFieldsWithViewId = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("continueonerror"))
        {
            if (RequestParameter.isQuery())
            {
                return continueOnError + "";
            }
            continueOnError = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("EscapeXML"))
        {
            if (RequestParameter.isQuery())
            {
                return escapeXml + "";
            }
            escapeXml = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("UseRawTagNames"))
        {
            if (RequestParameter.isQuery())
            {
                return useRawTagNames + "";
            }
            useRawTagNames = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("AllowLocalFile"))
        {
            if (RequestParameter.isQuery())
            {
                return allowLocalFile + "";
            }
            allowLocalFile = RequestParameter.getBoolean();
        }
        else if (RequestParameter.nameIs("DateInUtc"))
        {
            if (RequestParameter.isQuery())
            {
                return dateInUtc + "";
            }
            dateInUtc = RequestParameter.getBoolean();
        }
        else
        {
            return super.applyConfig(RequestParameter);
        }
        return "";
    }
}
