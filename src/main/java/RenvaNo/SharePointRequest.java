package RenvaNo;

import java.util.Vector;

// The UserGroup.asmx SOAP client of roles: GetRoleInfo per role name, else GetRoleCollectionFromUser/FromGroup,
// else GetRoleCollectionFromWeb; one row per Role (ID, Name, Description, Type, Hidden, BasePermissions).
public class SharePointRequest extends SharePointSoapClient {
	private final Vector<String> roleNames = new Vector<String>();
	private String userLoginName;
	private String groupName;

	public SharePointRequest() {
		super(null);
	}

	public String addConnectionProperty(String setting) throws ServiceException {
		return config(setting);
	}

	public void addQuery() {
		roleNames.add("");
	}

	public void setRoleName(int index, String name) {
		while (roleNames.size() <= index)
			roleNames.add("");
		roleNames.set(index, name);
	}

	public void setUserLoginName(String name) {
		userLoginName = name;
	}

	public void setGroupName(String name) {
		groupName = name;
	}

	public void execute() throws ServiceException {
		TextBuffer path = new TextBuffer();
		if (!roleNames.isEmpty()) {
			for (String role : roleNames) {
				beginRequest();
				beginSoapRequest("GetRoleInfo", path);
				addParameter("roleName", role);
				sendAndParse(serviceUrl.getValue(), path.getString() + "/*/Role");
			}
			return;
		}
		beginRequest();
		if (!StringUtils.isNullOrEmpty(userLoginName)) {
			beginSoapRequest("GetRoleCollectionFromUser", path);
			addParameter("userLoginName", userLoginName);
		} else if (!StringUtils.isNullOrEmpty(groupName)) {
			beginSoapRequest("GetRoleCollectionFromGroup", path);
			addParameter("groupName", groupName);
		} else
			beginSoapRequest("GetRoleCollectionFromWeb", path);
		sendAndParse(serviceUrl.getValue(), path.getString() + "/*/Roles/Role;" + path.getString() + "/Roles/Role");
	}
}
