/*
 * Answers a request for a principal's base permissions on a SharePoint list or list item through
 * the REST API. initialize reads the parameters, classifies the principal, swaps a group name for
 * its Id with an extra call, builds one query and sends it. On HTTP 200 the JSON is converted with
 * this object as handler, so handle writes the High and Low permission values with Success true.
 * Any other status sets Success false.
 */
package RenvaNo;

public class BasePermissionsProvider extends SharepointRequest implements ServiceHandler, Describable {
    private String permissionQuery;
    private String siteUrl;
    private String principal;
    private String listName;
    private String itemId;
    private PrincipalType principalType;

    @Override
    public void initialize(RequestContext context) throws ProtocolException {
        principal = context.getParameter("Principal");
        siteUrl = SharepointAuth.trimSlashes(context.getParameter("Url"));
        // The type is taken from the raw parameter, before quote, so the claim prefixes are
        // matched on the unchanged text.
        principalType = resolvePrincipalType(principal);
        principal = quote(principal);
        listName = quote(context.getParameter("ListName"));
        itemId = quote(context.getParameter("ItemId"));
        if (principalType == PrincipalType.GROUP)
            principal = resolveGroupId(context, principal);
        buildPermissionQuery();
        fetchPermissions(context);
    }

    private String resolveGroupId(RequestContext context, String groupName)
            throws ProtocolException {
        String url = siteUrl + "/_api/web/SiteGroups/GetByName('" + groupName + "')/Id";
        PropertyBag request = context.newBag();
        StringUtils.copyParameters(context.getHeaders(), request, false);
        request.set("Url", url);
        request.set("repeatElementXPath", "/");
        // The Id of the first returned row becomes the principal that GetByPrincipalId later uses.
        return context.runOperation(new HttpOperationHandler(), request)[0].getValue("Id");
    }

    private PrincipalType resolvePrincipalType(String s) {
        String prefixes[] = {
                "i:0#", "c:0o.c|federateddirectoryclaimprovider|", "c:0-.f|rolemanager|", "c:0(.s|true"
        };
        // A value starting with any of these claim prefixes is a user; anything else is treated as
        // a group name.
        for (String prefix : prefixes)
            if (StringUtils.startsWith(s, prefix))
                return PrincipalType.USER;

        return PrincipalType.GROUP;
    }

    private void buildPermissionQuery() {
        boolean forList = StringUtils.isEmpty(itemId);
        boolean isUser = principalType == PrincipalType.USER;
        // Example: no ItemId and a user gives
        // {siteUrl}/_api/web/lists/GetByTitle('{list}')/GetUserEffectivePermissions('{principal}').
        // An ItemId and a group goes through
        // Items('{item}')/RoleAssignments/GetByPrincipalId('{groupId}') and keeps only non-hidden
        // role definitions.
        String template = forList ? isUser ? "{0}/_api/web/lists/GetByTitle('{1}')/GetUserEffectivePermissions('{2}')" : "{0}/_api/Web/lists/GetByTitle('{1}')/RoleAssignments/GetByPrincipalId('{2}')/RoleDefinitionBindings?$select=BasePermissions&$filter=Hidden%20eq%20false" : isUser ? "{0}/_api/web/lists/GetByTitle('{1}')/Items('{2}')/GetUserEffectivePermissions('{3}')" : "{0}/_api/Web/lists/GetByTitle('{1}')/Items('{2}')/RoleAssignments/GetByPrincipalId('{3}')/RoleDefinitionBindings?$select=BasePermissions&$filter=Hidden%20eq%20false";
        // Three arguments at list level and four at item level, matching the placeholders of the
        // chosen template.
        String args[] = forList ? new String[]{
                siteUrl, listName, principal
        } : new String[]{
                siteUrl, listName, itemId, principal
        };
        permissionQuery = StringUtils.format(template, args);
    }

    private void fetchPermissions(RequestContext context)
            throws ProtocolException {
        send(context, permissionQuery);
        String response = (new SoapClient()).extract(client);
        if (client.getStatus() == 200) {
            // Users get one effective-permissions object and groups get a results array of
            // bindings, so the JSON path differs.
            String path = principalType == PrincipalType.USER ? "/json/d/GetUserEffectivePermissions" : "/json/d/results/BasePermissions";
            JsonResponseConverter converter = new JsonResponseConverter(context);
            converter.setHandler(this);
            converter.convert(response, path);
        } else {
            context.setValue("Success", "false");
            context.finish();
        }
    }

    @Override
    public void handle(RequestContext context)
            throws ProtocolException {
        String low = context.getResponse().getValue("Low");
        String high = context.getResponse().getValue("High");
        PropertyBag response = context.getResponse();
        response.setSelect("*");
        response.set("Success", "true");
        response.set("BasePermissions_High", high);
        response.set("BasePermissions_Low", low);
        context.finish();
    }

    @Override
    public String describe() {
        return "";
    }

    public static enum PrincipalType {
        USER,
        GROUP
    }
}
