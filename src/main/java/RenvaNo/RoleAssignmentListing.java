/*
 * Lists the role assignments of a named object, one output row per assignment. Each assignment
 * makes two more requests: one fetches its member and one fetches its role-definition bindings.
 * Both feed a single MemberResultHandler, whose rows must be sorted by calling selectMember and
 * movePermissions in that order. The member's attributes and the combined permission bits then
 * fill the row's columns.
 */
package RenvaNo;

import java.util.Vector;

public class RoleAssignmentListing
  extends ListItemBatchWriter
  implements ResultProcessor
{
  @Override
  public String getName()
  {
    return null;
  }
  
  @Override
  public void execute(RequestContext command) throws RequestException
  {
    // The collector gathers every assignment row from the first request before any member lookups
    // begin.
    RoleAssignmentListing.AssignmentCollector collector = new RoleAssignmentListing.AssignmentCollector();
    initialize(command);
    
    // ObjectName is required; a null or empty value stops the call before any request runs.
    String listName = command.getParameter("ObjectName");
    if (StringUtils.isNullOrEmpty(listName)) {
      throw OperationErrorFactory.missingParameter("ObjectName");
    }
    outputWriter.writePair("listName", listName);
    ((ContextRequest)command).execute(new RoleAssignmentsCommand(), outputWriter, collector);
    for (int i = 0; i < collector.assignments.size(); i++) {
      PropertyBag props = collector.assignments.get(i);
      RoleAssignmentListing.MemberResultHandler memberHandler = new RoleAssignmentListing.MemberResultHandler();
      

      String memberUri = props.getProperty("MemberDeferred");
      // Each assignment must carry a member URI, and one without it ends the whole listing with an
      // error.
      if (StringUtils.isNullOrEmpty(memberUri)) {
        throw OperationErrorFactory.fromMessage("The member URI of the Role Assignment was not found.");
      }
      outputWriter.writePair("MemberDeferred", props.getProperty("MemberDeferred"));
      ((ContextRequest)command).execute(new RoleAssignmentMemberRequest(), outputWriter, memberHandler);
      // This runs before the bindings request, so that the single member row is taken and cleared
      // before binding rows arrive in the same results vector.
      memberHandler.selectMember();
      

      outputWriter.writePair("roledefinitionbindingsdeferred", props.getProperty("roledefinitionbindingsdeferred"));
      ((ContextRequest)command).execute(new RoleDefinitionBindingsAction(), outputWriter, memberHandler);
      // The binding rows gathered since selectMember move into permissions for the mask below.
      memberHandler.movePermissions();
      

      command.setColumn("MemberID", memberHandler.member.getAttribute("id"));
      command.setColumn("Mask", memberHandler.computePermissionMask());
      // MemberGlobal is always the negation of MemberIsUser, and both are written as the strings
      // "true" or "false".
      boolean isUser = StringUtils.textEquals(memberHandler.member.getAttribute("type"), "sp.user");
      command.setColumn("MemberIsUser", isUser + "");
      command.setColumn("MemberGlobal", !isUser + "");
      command.setColumn("RoleName", memberHandler.member.getAttribute("loginname"));
      
      command.nextRow();
    }
  }
  
  /**
   * Buffers rows from the requests it is passed to; the caller decides whether they hold the
   * member or permissions.
   */
  class MemberResultHandler implements ResultCallback
  {
    public AbstractAttributeStore member;
    private Vector permissions = new Vector();
    private Vector results = new Vector();
    
    private MemberResultHandler() {}
    
    @Override
    public void onRow(PropertyBag props) throws RequestException
    {
      results.add(props);
    }
    
    public void selectMember() throws RequestException
    {
      // Anything other than exactly one row, including none, is an error; the row must be an
      // AttributeResult.
      if (results.size() != 1) {
        throw OperationErrorFactory.fromMessage("The member of the Role Assignment was not found.");
      }
      member = ((AttributeResult)results.get(0)).getAttributes();
      results.clear();
    }
    
    public void movePermissions()
    {
      for (int i = 0; i < results.size(); i++) {
        permissions.add(results.get(i));
      }
      results.clear();
    }
    
    // ORs together the low permission bits of all bound role definitions
    public String computePermissionMask() throws RequestException {
      // For example, PermissionLow values "1" and "4" give "5"; 0 is given as the fallback for
      // each value.
      long mask = 0L;
      for (int i = 0; i < permissions.size(); i++) {
        PropertyBag hid = (PropertyBag)permissions.get(i);
        mask |= StringUtils.toLong(hid.getProperty("PermissionLow"), 0L);
      }
      return mask + "";
    }
  }
  
  class AssignmentCollector implements ResultCallback
  {
    public Vector<PropertyBag> assignments = new Vector();
    
    private AssignmentCollector() {}
    
    @Override
    public void onRow(PropertyBag records) throws RequestException { assignments.add(records); }
  }
}
