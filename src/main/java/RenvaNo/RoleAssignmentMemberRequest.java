/*
 * Fetches the member of a role assignment over REST and emits it as output rows. execute stores
 * the request context, creates an XML response parser that calls back onEntry, and sends a GET
 * through SharePointRestClient. The URL is the memberdeferred input when given; otherwise it is
 * built from listname, an optional itemid and principalId. onEntry reads the stored context, so it
 * works only after execute has set it. A parser error found after the request is thrown.
 */
package RenvaNo;

/**
 * Fetches the member of a role assignment.
 **/
public class RoleAssignmentMemberRequest implements Describable, EntryHandler {
    
    /**
     * Set at the start of execute so the parser callbacks in onEntry can write outputs.
     */
    private RequestContext request;
    
    @Override
    public void execute(RequestContext request) throws ServiceException {
        this.request = request;
        
        XmlResponseParser responseParser = new XmlResponseParser(this, true);
        
        SharePointRestClient wrapper = new SharePointRestClient(request, responseParser);
        wrapper.configure();
        
        String url = request.getInput("memberdeferred");
        if(StringUtils.isNullOrEmpty(url)) {
            /*
             * No deferred member URL: build it from the list, the optional item and the principal.
             */
            String object = request.getInput("listname");
            String itemId = request.getInput("itemid");
            String principalId = request.getInput("principalId");
            // The list name is required, and its absence is reported as ObjectName; the principal
            // id is also required. The item id is optional and chooses between the list-level and
            // item-level URL.
            if(StringUtils.isNullOrEmpty(object)) {
                throw OperationErrorFactory.missingParameter("ObjectName");
            }
            if(StringUtils.isNullOrEmpty(principalId)) {
                throw OperationErrorFactory.invalidInput("An RoleAssignment principal id must be specified.");
            }
            
            if(StringUtils.isNullOrEmpty(itemId)) {
                // The values are quote-escaped before being placed into the quoted segments.
                // Example: list Docs with principal 7 gives
                // "…/lists/getbytitle('Docs')/roleassignments/getbyprincipalid(7)/member".
                url = StringUtils.format(wrapper.getBaseUrl() + "/lists/getbytitle('{0}')/roleassignments/getbyprincipalid({1})/member", 
                                    wrapper.escapeQuotes(new String[]{object, principalId}));
            } else {
                url = StringUtils.format(wrapper.getBaseUrl() + "/lists/getbytitle('{0}')/items('{1}')/roleassignments/getbyprincipalid({2})/member", 
                                    wrapper.escapeQuotes(new String[] { object, itemId, principalId }));
               
            }
        }
        wrapper.sendRequest(request, url, "GET", null);
        if (responseParser.buildError() != null) {
            throw responseParser.buildError();
        }
    }
    
    @Override
    public String describe() {
        return "";
    }
    
    @Override
    public void onEntry(FieldDescriptor field) throws ServiceException {
        
        // Keys are matched ignoring case; keys other than these four are ignored.
        for (int i = 0; i < field.keys.size(); i++) {
            String key = (String)field.keys.get(i);
            Object val = field.values.get(i);
            if (StringUtils.equalsIgnoreCase("id", key)) {
                request.setOutput("id", (String)val);
            } else if(StringUtils.equalsIgnoreCase("loginname", key)) {
                request.setOutput("loginname", (String)val);
            } else if(StringUtils.equalsIgnoreCase("title", key)) {
                request.setOutput("title", (String) val);
            } else if(StringUtils.equalsIgnoreCase("description", key)) {
                request.setOutput("description", (String) val);
            }
        }
        // Every entry yields one output row that carries its type, even when none of the four keys
        // were present.
        request.setOutput("type", field.type);
        request.pushRow();
    }
}
