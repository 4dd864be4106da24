/*
 * Builds a SharePoint REST endpoint that breaks role inheritance or adds or removes a role
 * assignment, either on a whole list or on one item in it, and sends the request. The operation
 * name, site URL, list title, item id, principal id, role definition id and copy flag all come
 * from the request context. Only the presence of an item id decides between the list-level and
 * item-level templates. An operation name that matches none of the three leaves the path empty
 * when it is sent.
 */
package RenvaNo;

public class RoleAssignmentOperation extends SharepointRequest implements ResultProcessor {
   private final String breakListInheritanceUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/BreakRoleInheritance(copyRoleAssignments={2},clearSubscopes=false)";
   private final String breakItemInheritanceUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/BreakRoleInheritance(copyRoleAssignments={3})";
   private final String addListRoleUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/RoleAssignments/AddRoleAssignment(principalid={2},roledefid={3})";
   private final String addItemRoleUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/RoleAssignments/AddRoleAssignment(principalid={3},roledefid={4})";
   private final String removeListRoleUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/RoleAssignments/RemoveRoleAssignment(principalid={2},roledefid={3})";
   private final String removeItemRoleUrl = "{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/RoleAssignments/RemoveRoleAssignment(principalid={3},roledefid={4})";

   @Override
   public String getHttpMethod() {
      return null;
   }

   @Override
   public void prepareRequest(RequestContext command) throws ServiceException {
      // Operation names are compared ignoring case, so "addroleassignment" selects the same
      // template as "AddRoleAssignment".
      String operationName = command.getValue("operationName");
      String url = command.getValue("Url");
      // drop a trailing slash so the REST path can be appended
      if (StringUtils.endsWith(url, "/", false)) {
         url = url.substring(0, url.length() - 1);
      }

      // The list title goes through quote before it is placed inside GetByTitle('...'); the item
      // id is inserted as given.
      String list = this.quote(command.getValue("List"));
      String itemId = command.getValue("ItemId");
      String roleId = command.getValue("RoleId");
      String principalId = command.getValue("PrincipalId");
      String copyRoleAssignments = StringUtils.toText(StringUtils.toBoolean(command.getValue("CopyRoleAssignments"), false)).toLowerCase(); // true or false (false when not given)
      // Stays empty unless one of the three operation names matches below.
      String path = "";
      // without an item id the operation targets the whole list
      if (StringUtils.isEmpty(itemId)) {
         if (StringUtils.equalsIgnoreCase(operationName, "BreakRoleInheritance")) {
            // With the flag absent, this produces a path ending in
            // BreakRoleInheritance(copyRoleAssignments=false,clearSubscopes=false); the item-level
            // form has no clearSubscopes argument.
            path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/BreakRoleInheritance(copyRoleAssignments={2},clearSubscopes=false)", new String[]{url, list, copyRoleAssignments});
         } else if (StringUtils.equalsIgnoreCase(operationName, "AddRoleAssignment")) {
            path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/RoleAssignments/AddRoleAssignment(principalid={2},roledefid={3})", new String[]{url, list, principalId, roleId});
         } else if (StringUtils.equalsIgnoreCase(operationName, "RemoveRoleAssignment")) {
            path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/RoleAssignments/RemoveRoleAssignment(principalid={2},roledefid={3})", new String[]{url, list, principalId, roleId});
         }
      } else if (StringUtils.equalsIgnoreCase(operationName, "BreakRoleInheritance")) {
         path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/BreakRoleInheritance(copyRoleAssignments={3})", new String[]{url, list, itemId, copyRoleAssignments});
      } else if (StringUtils.equalsIgnoreCase(operationName, "AddRoleAssignment")) {
         path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/RoleAssignments/AddRoleAssignment(principalid={3},roledefid={4})", new String[]{url, list, itemId, principalId, roleId});
      } else if (StringUtils.equalsIgnoreCase(operationName, "RemoveRoleAssignment")) {
         path = StringUtils.format("{0}/_api/web/Lists/GetByTitle(\'{1}\')/Items(\'{2}\')/RoleAssignments/RemoveRoleAssignment(principalid={3},roledefid={4})", new String[]{url, list, itemId, principalId, roleId});
      }

      // The built path is handed to send along with the context, and post is then called with
      // "POST".
      this.send(command, path);
      this.post("POST");
   }
}
