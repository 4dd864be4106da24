package RenvaNo;

import java.util.Vector;

// UserGroup.asmx AddUserCollectionToGroup request of spsAddUsersToGroup: users added with addEntry/set*, sent by setGroup.
public class GroupMemberBuilder extends SharePointSoapClient {
	private final Vector<String[]> users = new Vector<String[]>();

	public GroupMemberBuilder(Object owner) {
		super(owner);
	}

	public void addEntry() {
		users.add(new String[4]);
	}

	public void setName(int i, String v) {
		users.get(i)[0] = v;
	}

	public void setLoginName(int i, String v) {
		users.get(i)[1] = v;
	}

	public void setEmail(int i, String v) {
		users.get(i)[2] = v;
	}

	public void setNotes(int i, String v) {
		users.get(i)[3] = v;
	}

	public void setGroup(String group) throws ServiceException {
		StringBuilder b = new StringBuilder("<Users>");
		for (String[] u : users) {
			b.append("<User");
			String[] names = { "Name", "LoginName", "Email", "Notes" };
			for (int i = 0; i < 4; i++)
				b.append(' ').append(names[i]).append("=\"").append(StringUtils.escapeXml(u[i] == null ? "" : u[i])).append('"');
			b.append("/>");
		}
		b.append("</Users>");
		beginRequest();
		beginSoapRequest("AddUserCollectionToGroup", new TextBuffer());
		addSoapParam("groupName", group);
		addSoapXmlParam("usersInfoXml", b.toString());
		send(null);
	}
}
