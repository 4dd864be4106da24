/*
 * Sends list-view requests through a SOAP client base class: adding, deleting, fetching, listing
 * and updating the views of a named list. Callers set fields through the setters and then call one
 * public operation method, which records an operation code, checks its own required fields and
 * hands off to dispatchRequest. dispatchRequest starts the request, checks the list name, builds
 * the call for that code and sends it. When StoreViews is on, a view-collection call copies each
 * returned row into five parallel lists that handleProperty reads by index. reset clears the
 * inputs but not those lists.
 */
package RenvaNo;

import java.util.StringTokenizer;

public class ListViewRequest extends SharePointSoapClient
{

    public ListViewRequest()
    {
        this(null, null);
    }

    public ListViewRequest(Object parent)
    {
        this(parent, null);
    }

    /**
     * Every field is created here before reset runs, and reset then clears them all; parentContext
     * is set only when parent is a ParentContext and stays null otherwise.
     */
    public ListViewRequest(Object parent, Object connection)
    {
        super(connection);
        listName = new QueryBuilder();
        viewName = new QueryBuilder();
        viewId = new QueryBuilder();
        viewUrl = new QueryBuilder();
        viewType = new QueryBuilder();
        viewFields = new QueryBuilder();
        query = new QueryBuilder();
        webUrl = new QueryBuilder();
        calendarViewData = new QueryBuilder();
        calendarViewStyles = new QueryBuilder();
        rawEntry = new QueryBuilder();
        viewIds = new ValueList();
        viewNames = new ValueList();
        viewTypes = new ValueList();
        viewUrls = new ValueList();
        viewIsDefaults = new ValueList();
        parentContext = null;
        if(parent instanceof ParentContext)
            parentContext = (ParentContext)parent;
        reset();
    }

    public void setListName(String listName)
    {
        this.listName.setValue(listName);
    }

    public void setQuery(String newQuery)
    {
        query.setValue(newQuery);
    }

    public void setViewName(String name)
    {
        viewName.setValue(name);
    }

    public void setViewId(String id)
    {
        viewId.setValue(id);
    }

    public void setType(String type)
    {
        viewType.setValue(type);
    }

    public void setViewFields(String newViewFields)
    {
        viewFields.setValue(newViewFields);
    }

    public void setDefaultView(boolean defaultView)
    {
        this.defaultView = defaultView;
    }

    /**
     * Used only by dispatchRequest, after beginRequest, so every operation needs a list name,
     * while the view checks run earlier in each public method.
     */
    private void checkListName()
        throws ServiceException
    {
        if(listName.length() == 0)
            throw OperationErrorFactory.error("Column List not specified.");
        else
            return;
    }

    private void checkViewName()
        throws ServiceException
    {
        if(viewName.length() == 0)
            throw OperationErrorFactory.error("Column Name not specified.");
        else
            return;
    }

    private void checkViewId()
        throws ServiceException
    {
        // deleteView, getView and updateView all need the view id, which is sent as the viewName
        // parameter.
        if(viewId.length() == 0)
            throw OperationErrorFactory.missingParameter("ViewID");
        else
            return;
    }

    private void checkViewFields()
        throws ServiceException
    {
        if(viewFields.length() == 0)
            throw OperationErrorFactory.error("Column Fields not specified.");
        else
            return;
    }

    /**
     * Turns the comma-separated viewFields text into CAML, replacing any earlier content of
     * builder: "Title,Created" becomes <ViewFields><FieldRef Name="Title" /><FieldRef
     * Name="Created" /></ViewFields>. The loop's update step closes each FieldRef, and
     * StringTokenizer skips empty tokens, so "A,,B" yields two entries.
     */
    private void appendViewFields(QueryBuilder builder)
    {
        StringTokenizer st = new StringTokenizer(viewFields.getValue(), ",");
        for(builder.setValue("<ViewFields>"); st.hasMoreTokens(); builder.append("\" />"))
        {
            builder.append("<FieldRef Name=\"");
            builder.append(st.nextToken());
        }

        builder.append("</ViewFields>");
    }

    /**
     * Adds nothing for an empty value, so unset fields leave out their attribute; Type 'Grid'
     * appends " Type='Grid'" with the value escaped.
     */
    private void appendAttribute(String attr, String value, QueryBuilder temp)
    {
        if(textLength(value) > 0)
        {
            temp.append(" ");
            temp.append(attr);
            temp.append("='");
            temp.append(escapeAttr(value));
            temp.append("'");
        }
    }

    /**
     * Escapes the five XML special characters so a value cannot end the single-quoted attribute
     * early; "a'b&c" becomes "a&apos;b&amp;c".
     */
    private static String escapeAttr(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '\'': sb.append("&apos;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * DefaultView is always written, as TRUE or FALSE, since neither string is empty; the other
     * four attributes appear only when set.
     */
    private void buildViewElement()
        throws ServiceException
    {
        QueryBuilder temp = new QueryBuilder();
        appendAttribute("Name", viewId.getValue(), temp);
        appendAttribute("DefaultView", defaultView ? "TRUE" : "FALSE", temp);
        appendAttribute("Type", viewType.getValue(), temp);
        appendAttribute("DisplayName", viewName.getValue(), temp);
        appendAttribute("Url", viewUrl.getValue(), temp);
        // The attribute text built above goes to addElement with the element name View and an
        // empty third argument.
        addElement("View", temp.getValue(), "");
    }

    /**
     * temp is reused by the add and update cases to hold the ViewFields XML. An operation code of
     * 0, as left by reset, matches no case, so only beginRequest and the list-name check run.
     */
    private void dispatchRequest()
        throws ServiceException
    {
        QueryBuilder temp = new QueryBuilder();
        beginRequest();
        checkListName();
        switch(operation)
        {
        case 1: // '\001'
            // Adding a view is the only case that sends the display name; every other case sends
            // the id under the same viewName parameter.
            prepareCall("AddView", webUrl);
            addParameter("listName", listName.getValue());
            addParameter("viewName", viewName.getValue());
            appendViewFields(temp);
            addXmlParameter("viewFields", temp.getValue());
            addXmlParameter("query", query.getValue());
            addParameter("type", viewType.getValue());
            addParameter("makeViewDefault", defaultView ? "true" : "false");
            // The second argument is the result path under webUrl that sendAndParse reads the
            // response from.
            sendAndParse(serviceUrl.getValue(), webUrl.getValue() + "/View/");
            break;

        case 2: // '\002'
            prepareCall("DeleteView", webUrl);
            addParameter("listName", listName.getValue());
            addParameter("viewName", viewId.getValue());
            send(serviceUrl.getValue());
            break;

        case 3: // '\003'
            prepareCall("GetView", webUrl);
            addParameter("listName", listName.getValue());
            addParameter("viewName", viewId.getValue());
            // The Query and ViewFields subtrees are mapped to the result names query and
            // viewfields before the call, so they are in place when the response is parsed.
            mapXmlResult(webUrl.getValue() + "/View/Query/", "query");
            mapXmlResult(webUrl.getValue() + "/View/ViewFields/", "viewfields");
            sendAndParse(serviceUrl.getValue(), webUrl.getValue() + "/View/");
            break;

        case 4: // '\004'
            // The lists are emptied before sending, so a failed call leaves them empty rather than
            // holding an older collection.
            if(storeViews)
            {
                viewIds.clear();
                viewNames.clear();
                viewTypes.clear();
                viewUrls.clear();
                viewIsDefaults.clear();
            }
            prepareCall("GetViewCollection", webUrl);
            addParameter("listName", listName.getValue());
            // The trailing wildcard path matches each View element under Views, one row per view.
            sendAndParse(serviceUrl.getValue(), webUrl.getValue() + "/Views/*/");
            if(storeViews)
            {
                // All five lists get one entry per row in the same order, so index i refers to the
                // same view in each.
                for(PropertyBag row : getRows())
                {
                    viewIds.add(row.get("name"));
                    viewNames.add(row.get("displayname"));
                    viewTypes.add(row.get("type"));
                    viewUrls.add(row.get("url"));
                    viewIsDefaults.add(row.get("defaultview"));
                }
            }
            break;

        case 5: // '\005'
            prepareCall("UpdateView", webUrl);
            addParameter("listName", listName.getValue());
            addParameter("viewName", viewId.getValue());
            buildViewElement();
            // Query and view fields are optional when updating: each is sent only when set, which
            // leaves that part of the view unchanged.
            if(!StringUtils.isEmpty(query.getValue()))
                addXmlParameter("query", query.getValue());
            if(!StringUtils.isEmpty(viewFields.getValue()))
            {
                appendViewFields(temp);
                addXmlParameter("viewFields", temp.getValue());
            }
            send(serviceUrl.getValue());
            break;
        }
    }

    /**
     * The null checks let reset work even when it runs before the constructor has assigned these
     * fields. storeViews and the five view lists are not touched, so a stored collection outlives
     * a reset.
     */
    @Override
    public void reset()
    {
        super.reset();
        if(listName == null)
            listName = new QueryBuilder();
        if(viewName == null)
            viewName = new QueryBuilder();
        if(viewId == null)
            viewId = new QueryBuilder();
        if(viewUrl == null)
            viewUrl = new QueryBuilder();
        if(viewType == null)
            viewType = new QueryBuilder();
        if(rawEntry == null)
            rawEntry = new QueryBuilder();
        if(viewFields == null)
            viewFields = new QueryBuilder();
        if(query == null)
            query = new QueryBuilder();
        if(webUrl == null)
            webUrl = new QueryBuilder();
        if(calendarViewData == null)
            calendarViewData = new QueryBuilder();
        if(calendarViewStyles == null)
            calendarViewStyles = new QueryBuilder();
        listName.clear();
        viewName.clear();
        viewId.clear();
        viewUrl.clear();
        viewType.clear();
        viewFields.clear();
        query.clear();
        rawEntry.clear();
        webUrl.clear();
        calendarViewData.clear();
        calendarViewStyles.clear();
        defaultView = false;
        operation = 0;
    }

    /**
     * The name and fields are checked before dispatchRequest, so a missing one fails before
     * beginRequest is called.
     */
    public void addView()
        throws ServiceException
    {
        operation = 1;
        checkViewName();
        checkViewFields();
        dispatchRequest();
    }

    public void deleteView()
        throws ServiceException
    {
        operation = 2;
        checkViewId();
        dispatchRequest();
    }

    public void getView()
        throws ServiceException
    {
        operation = 3;
        checkViewId();
        dispatchRequest();
    }

    public void getViewCollection()
        throws ServiceException
    {
        operation = 4;
        dispatchRequest();
    }

    public void updateView()
        throws ServiceException
    {
        operation = 5;
        checkViewId();
        dispatchRequest();
    }

    /**
     * CalendarViewData, CalendarViewStyles and RawEntry are read-only here, and StoreViews is the
     * only property that can also be set. The indexed view properties return an empty string when
     * the index is at or past the list's count, so asking for entry 3 of a 3-view collection gives
     * "".
     */
    @Override
    protected String handleProperty(ParamReader parm)
        throws ServiceException
    {
        if(parm.isName("CalendarViewData") && parm.isGet())
            return calendarViewData.getValue();
        if(parm.isName("CalendarViewStyles") && parm.isGet())
            return calendarViewStyles.getValue();
        if(parm.isName("StoreViews"))
        {
            if(parm.isGet())
                return "" + storeViews;
            // Only takes effect on the next getViewCollection, which is when the lists are filled.
            storeViews = parm.getBooleanValue();
            return "";
        }
        if(parm.isName("ViewCount") && parm.isGet())
            return "" + viewIds.count();
        if(parm.isName("ViewId") && parm.isGet())
        {
            int ret = parm.getIndex();
            if(ret >= viewIds.count())
                return "";
            else
                return viewIds.get(ret);
        }
        if(parm.isName("ViewName") && parm.isGet())
        {
            int ret = parm.getIndex();
            if(ret >= viewNames.count())
                return "";
            else
                return viewNames.get(ret);
        }
        if(parm.isName("ViewType") && parm.isGet())
        {
            int ret = parm.getIndex();
            if(ret >= viewTypes.count())
                return "";
            else
                return viewTypes.get(ret);
        }
        if(parm.isName("ViewURL") && parm.isGet())
        {
            int ret = parm.getIndex();
            if(ret >= viewUrls.count())
                return "";
            else
                return viewUrls.get(ret);
        }
        if(parm.isName("ViewIsDefault") && parm.isGet())
        {
            int ret = parm.getIndex();
            if(ret >= viewIsDefaults.count())
                return "";
            else
                return viewIsDefaults.get(ret);
        }
        if(parm.isName("RawEntry") && parm.isGet())
            return rawEntry.getValue();
        else
            return super.handleProperty(parm);
    }

    private QueryBuilder listName;
    private QueryBuilder viewName;
    private QueryBuilder viewId;
    private QueryBuilder viewUrl;
    private QueryBuilder viewType;
    private QueryBuilder viewFields;
    private QueryBuilder query;
    private QueryBuilder webUrl;
    private QueryBuilder calendarViewData;
    private QueryBuilder calendarViewStyles;
    private QueryBuilder rawEntry;
    private boolean defaultView;
    /**
     * Holds 1 add, 2 delete, 3 get, 4 get collection or 5 update; reset sets it to 0.
     */
    private int operation;
    /**
     * Starts false by Java default and is only changed through the StoreViews property.
     */
    private boolean storeViews;
    private ValueList viewIds;
    private ValueList viewNames;
    private ValueList viewTypes;
    private ValueList viewUrls;
    private ValueList viewIsDefaults;
    private ParentContext parentContext;
}
