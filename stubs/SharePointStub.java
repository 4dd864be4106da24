// Stand-in for a SharePoint site (on-premises or Online), for the driver's SOAP and REST schemas. It keeps lists, their
// fields and items, and document libraries' files in memory, and answers:
//   SOAP  POST {site}/_vti_bin/Lists.asmx: GetListCollection, GetList, GetListItems (CAML Where/OrderBy, rowLimit, paging
//         by ListItemCollectionPositionNext "Paged=TRUE&p_ID=n", a library's Folder, all below it with ViewAttributes Scope="Recursive",
//         viewName: the view's Where when the query has none), UpdateListItems (New/Update/Delete; Move
//         of the file or attachment at FileRef to MoveNewUrl), AddList, DeleteList,
//         UpdateList (Title, newFields/updateFields/deleteFields), AddAttachment, GetAttachmentCollection, DeleteAttachment, GetVersionCollection (an
//         item's values of a field at each version: each New/Update of an item is a version)
//         (GET {site}/Lists/{list}/Attachments/{id}/{name} reads one); a soap:Fault for an unknown list or method.
//         POST {site}/_vti_bin/UserGroup.asmx (the site's users, groups and roles; groups are given roles): GetUserCollectionFromSite/
//         FromGroup/FromRole, GetGroupCollectionFromSite/FromUser, AddGroup, UpdateGroupInfo, RemoveGroup, AddUserCollectionToGroup,
//         RemoveUserFromGroup, GetRoleCollectionFromWeb/FromGroup/FromUser, GetUserInfo, GetRoleInfo, AddRoleDef, UpdateRoleDefInfo, RemoveRole
//         (masks as SPBasePermissions names), AddUserToRole, RemoveUserFromRole (roles given to users), UpdateUserInfo, RemoveUserFromSite.
//         Authentication.asmx Login (forms authentication, anonymous): for USER:PASSWORD a LoginResult and a FedAuth cookie
//         (Set-Cookie) that authenticates later requests in place of Basic.
//         Views.asmx GetViewCollection, GetView, AddView, UpdateView (viewProperties, query, viewFields), DeleteView; Webs.asmx GetWebCollection
//         (one subsite, Team Site); Permissions.asmx GetPermissionCollection of a List or the Web. Choice fields (Stage:Choice:New|Done) have CHOICES.
//         Versions.asmx GetVersions (older versions at {site}/_vti_history/{512 n}/...); Copy.asmx CopyIntoItemsLocal; sites.asmx
//         GetUpdatedFormDigestInformation; FrontPage RPC author.dll (put, checkin, checkout, uncheckout, remove, move document,
//         create url-directories); CSOM client.svc/ProcessQuery chunked uploads (StartUpload/ContinueUpload/FinishUpload, a form digest).
//   REST  GET {site}/_api/web/lists, .../lists/getbytitle('T') with /fields (a Choice field's Choices) and /items ($select, $filter with eq ne gt ge
//         lt le and or startswith substringof, $orderby, $top, $skiptoken), items(n); POST items (create), POST with
//         X-HTTP-Method MERGE or DELETE on items(n); POST lists (create), DELETE a list; POST fields, DELETE fields/getbytitle('F');
//         GET web (SP.Web: Title, Url, ServerRelativeUrl), web/CurrentUser (the Basic user or the token's sub); POST _api/contextinfo; files and folders of libraries by
//         server-relative path: GetFileByServerRelativePath(decodedurl='...') (GET, /$value, DELETE, /Recycle()),
//         GetFolderByServerRelativePath(...)/Files/AddUsingPath(decodedurl='name'), folders/AddUsingPath(DecodedUrl=...);
//         POST a file's /CheckOut(), /CheckIn(comment,checkintype), /UndoCheckOut(), /CopyTo(strNewUrl,bOverWrite), /MoveTo(newurl,flags)
//         (also of an attachment), /StartUpload, /ContinueUpload, /FinishUpload(uploadId,fileOffset); GET its /ListItemAllFields
//         (UniqueId, OData__DisplayName: the library's sensitivity label), GetFileById(guid)/ListItemAllFields, search/query?querytext='UniqueId:x';
//         an item's AddThumbnailFieldData(imageName,fieldInternalName) (the image in Site Assets); paths are read from the site's path;
//         an item's AttachmentFiles (GET, /add(FileName='x') POST, ('x') GET or DELETE, ('x')/$value GET or PUT);
//         GET SiteGroups (SP.Group: the UserGroup.asmx groups); SiteGroups/GetByName('G')/Id, /users (GET, POST LoginName), /users/RemoveByLoginName('login') (the UserGroup.asmx data);
//         a list's or item's BreakRoleInheritance(copyRoleAssignments), RoleAssignments/AddRoleAssignment|RemoveRoleAssignment(
//         principalid,roledefid), RoleAssignments (Atom, Member and RoleDefinitionBindings links), RoleAssignments/GetByPrincipalId(n)/
//         RoleDefinitionBindings (JSON, or Atom with Id, Name, BasePermissions) and /Member (SP.Group or SP.User), GetUserEffectivePermissions('login')
//         (unbroken objects inherit the groups' roles; the site admin has full control);
//         POST GetList('/site/Lib')/RenderListDataAsStream (a view's Row[] of a list or a library folder, NextHref paging); POST site/CreateCopyJobs
//         (folders and files copied or moved at once) and site/GetCopyJobProgress (JobState, Logs); a library's files and folders are its items;
//         parameter aliases (f(decodedurl=@a1)?@a1='...') are resolved. GET search/query (querytext contentclass:STS_Site/STS_Web,
//         indexdocid>n, rowlimit): the site and its subsite as RelevantResults rows of Key/Value cells.
//         Reads answer in JSON verbose ({"d": ...}) when the Accept header asks for JSON, else in Atom; errors are
//         {"error":{"message":{"value":...}}}.
// Authentication: HTTP Basic with USER:PASSWORD, or a Bearer token signed by the token stand-in (AzureAdStub) with
// SIGNING_KEY; Digest (RFC 7616, SHA-256 or MD5) over USER:PASSWORD; NTLM (NTLMv2, MD4 from Bouncy Castle: run with bcprov on
// the class path); Negotiate (a SPNEGO/Kerberos token accepted with -Dsharepoint.keytab=FILE -Dsharepoint.principal=HTTP/host@REALM
// and the KDC's -Djava.security.krb5.conf=FILE, see stubs/kdc.sh); the FedAuth cookie of a Login (Forms); none for the sites
// under -Dsharepoint.anonymous=PATH. A 401 offers each scheme. Listens on 127.0.0.1 only. Lists are created empty from the
// command line (or by AddList/POST lists):
//   java [-cp bcprov.jar] [-D...] stubs/SharePointStub.java PORT USER:PASSWORD SIGNING_KEY [List=Field:Type,Field:Type ...]
// e.g. Tasks=Status:Text,Priority:Number,Due:DateTime. Each list has ID (Counter), Title (Text), Created and Modified.
// "Shared Documents#Confidential" gives a library's files a sensitivity label.
// It prints one line per request (method, URL, SOAPAction) and the scheme it checked ("auth SCHEME USER" or "... failed").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SharePointStub {
	static class SpList {
		String id = "{" + UUID.randomUUID() + "}", title;
		int template, nextId = 1;
		LinkedHashMap<String, String> fields = new LinkedHashMap<>(); // name -> type
		TreeMap<Integer, Map<String, String>> items = new TreeMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>(); // path in the library ("a.txt", "Folder/a.txt") -> content
		Set<String> folders = new TreeSet<>();
		TreeMap<Integer, Map<String, byte[]>> attachments = new TreeMap<>(); // item id -> file name -> content
		TreeMap<Integer, List<Map<String, String>>> history = new TreeMap<>(); // item id -> its values at each version (_UIVersionString n.0), oldest first
		Map<String, String> checkedOut = new HashMap<>(); // path in the library -> login of the user who checked it out
		Map<String, Set<String>> assignments = new HashMap<>(); // "" (the list) or an item id -> "principalID:roleID" (absent: inherits)
		String label; // a library's default sensitivity label, that of its files
		String entityType; // ListItemEntityTypeFullName, named at creation (a renamed list keeps it): SP.Data.{Title}ListItem, a library's SP.Data.{Title}Item
	}

	// the BasePermissions {High, Low} of the built-in role definitions by ID (Full Control, Design, Edit, Contribute, Read)
	static final Map<String, long[]> MASKS = Map.of("1073741829", new long[] {2147483647L, 4294967295L}, "1073741828", new long[] {432, 1012866047}, "1073741830", new long[] {432, 1011030767},
			"1073741827", new long[] {432, 1011028719}, "1073741826", new long[] {176, 138612833});

	static final Map<String, SpList> lists = Collections.synchronizedMap(new LinkedHashMap<>());
	static String credentials, signingKey;

	public static void main(String[] args) throws Exception {
		credentials = args[1];
		signingKey = args[2];
		for (int i = 3; i < args.length; i++) {
			if (!args[i].contains("="))
				continue;
			String[] def = args[i].split("=", 2);
			SpList list = createList(def[0], 100);
			for (String f : def[1].split(","))
				if (f.contains(":"))
					list.fields.put(f.split(":")[0], f.split(":")[1]);
			for (String f : def[1].split(",")) // a Choice field's choices: Status:Choice:Open|Done
				if (f.split(":").length > 2)
					choices.put(list.id + "/" + f.split(":")[0], List.of(f.split(":")[2].split("\\|")));
		}
		createList("Shared Documents", 101);
		for (int i = 3; i < args.length; i++) // Library#Label: the library's default sensitivity label
			if (args[i].contains("#") && !args[i].contains("="))
				list(args[i].split("#")[0]).label = args[i].split("#")[1];
		principal(users, "User", credentials.split(":")[0], "LoginName", "i:0#.w|" + credentials.split(":")[0], "Email", "", "Notes", "", "IsSiteAdmin", "True");
		String[][] roleDefs = {{"Full Control", "1073741829", "Administrator", "FullMask"}, {"Edit", "1073741830", "Editor", "ViewListItems, AddListItems, EditListItems, DeleteListItems, OpenItems, ViewVersions, DeleteVersions, ManageLists, ViewFormPages, Open, ViewPages, BrowseUserInfo, UseClientIntegration, UseRemoteAPIs"}, {"Contribute", "1073741827", "Contributor",
				"ViewListItems, AddListItems, EditListItems, DeleteListItems, OpenItems, ViewVersions, DeleteVersions, ViewFormPages, Open, ViewPages, BrowseUserInfo, UseClientIntegration, UseRemoteAPIs"},
				{"Read", "1073741826", "Reader", "ViewListItems, OpenItems, ViewVersions, ViewFormPages, Open, ViewPages, BrowseUserInfo, UseClientIntegration, UseRemoteAPIs"}};
		for (String[] r : roleDefs)
			principal(roles, "Role", r[0], "ID", r[1], "Description", "Can " + r[0].toLowerCase() + ".", "Type", r[2], "Hidden", "False", "BasePermissions", r[3]);
		for (String[] g : new String[][] {{"Owners", "Full Control"}, {"Members", "Edit"}, {"Visitors", "Read"}}) {
			Map<String, String> group = principal(groups, "Group", "Site " + g[0], "Description", "Use this group to grant people " + g[1].toLowerCase() + " permissions to the site.", "OwnerID", "1", "OwnerIsUser", "True");
			groupUsers.put(group.get("ID"), new LinkedHashSet<>(g[0].equals("Owners") ? List.of("1") : List.of()));
			grants.put(group.get("ID"), new LinkedHashSet<>(List.of(g[1])));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", SharePointStub::handle);
		server.start();
		System.out.println("SharePointStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static SpList createList(String title, int template) {
		SpList list = new SpList();
		list.title = title;
		list.template = template;
		list.entityType = "SP.Data." + title.replace(" ", "_x0020_") + (template == 101 ? "Item" : "ListItem");
		for (String f : new String[] {"ID:Counter", "Title:Text", "Created:DateTime", "Modified:DateTime"})
			list.fields.put(f.split(":")[0], f.split(":")[1]);
		for (String f : template == 101 ? new String[] {"FileLeafRef:File", "FileRef:Lookup", "FSObjType:Lookup"} : new String[0]) // a library's items are its files and folders
			list.fields.put(f.split(":")[0], f.split(":")[1]);
		lists.put(title.toLowerCase(), list);
		return list;
	}

	static SpList list(String title) {
		SpList list = lists.get(String.valueOf(title).toLowerCase());
		if (list == null)
			for (SpList l : lists.values())
				if (l.id.equalsIgnoreCase(title) || ("{" + title + "}").equalsIgnoreCase(l.id))
					list = l;
		if (list == null)
			throw new IllegalArgumentException("List '" + title + "' does not exist at site with URL '/'.");
		return list;
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")));
		if (path.toLowerCase().matches(".*/(_api|_vti_bin)/.*")) // the site's path, from which server-relative paths are read
			site = path.replaceFirst("(?i)/(_api|_vti_bin)/.*", "");
		try {
			if (path.toLowerCase().endsWith("/_vti_bin/authentication.asmx"))
				login(ex, body);
			else if (authenticated(ex) == null) {
				if (keytab != null)
					ex.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
				ex.getResponseHeaders().add("WWW-Authenticate", ntlmChallenge(ex));
				for (String algorithm : new String[] {"SHA-256", "MD5"})
					ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"SharePoint\", qop=\"auth\", algorithm=" + algorithm + ", nonce=\"" + nonce() + "\"");
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SharePoint\"");
				send(ex, 401, "text/plain", "401 UNAUTHORIZED");
			} else if (path.toLowerCase().endsWith(".asmx"))
				soap(ex, path.substring(path.lastIndexOf('/') + 1), body);
			else if (path.contains("/_api/"))
				rest(ex, "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.indexOf("/_api/") + 5), path.substring(path.indexOf("/_api/") + 5), query(ex.getRequestURI().getRawQuery()), body);
			else if (path.matches("(?i).*/Lists/[^/]+/Attachments/\\d+/[^/]+") && ex.getRequestMethod().equals("GET")) { // an item's attachment
				String[] p = path.split("/");
				byte[] data = attachments(list(p[p.length - 4]), p[p.length - 2]).get(p[p.length - 1]);
				if (data == null)
					send(ex, 404, "text/plain", "Not found");
				else {
					ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
					ex.getResponseBody().write(data);
					ex.close();
				}
			} else if (path.toLowerCase().endsWith("/_vti_bin/client.svc/processquery") && ex.getRequestMethod().equals("POST"))
				processQuery(ex, body);
			else if (path.toLowerCase().endsWith("/_vti_bin/_vti_aut/author.dll") && ex.getRequestMethod().equals("POST"))
				author(ex, body);
			else if (ex.getRequestMethod().equals("GET") && !path.toLowerCase().contains("/_vti_bin/")) { // a library's file by its URL (an older version's: {site}/_vti_history/{512 * n}/...)
				Matcher h = Pattern.compile("(?i)(.*?)/_vti_history/(\\d+)(/.*)").matcher(path);
				Object[] f = locate(h.matches() ? h.group(1) + h.group(3) : path);
				List<String[]> v = h.matches() ? versions((SpList) f[0], (String) f[1]) : null;
				int n = h.matches() ? Integer.parseInt(h.group(2)) / 512 : 0;
				byte[] data = v == null ? ((SpList) f[0]).files.get(f[1]) : n >= 1 && n <= v.size() ? Base64.getDecoder().decode(v.get(n - 1)[4]) : null;
				if (data == null)
					throw new IllegalArgumentException("File Not Found.");
				bytes(ex, data);
			} else
				send(ex, 404, "text/plain", "Not found");
		} catch (IllegalArgumentException e) {
			if (path.toLowerCase().endsWith(".asmx"))
				send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring><detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">" + esc(e.getMessage()) + "</errorstring></detail></soap:Fault>"));
			else
				send(ex, e.getMessage().contains("does not exist") || e.getMessage().equals("File Not Found.") ? 404 : 400, "application/json", "{\"error\":{\"code\":\"-1, System.ArgumentException\",\"message\":{\"lang\":\"en-US\",\"value\":\"" + e.getMessage().replace("\"", "\\\"") + "\"}}}");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	static final Set<String> sessions = Collections.synchronizedSet(new HashSet<>()); // the FedAuth cookies Login gave

	// Authentication.asmx Login(username, password): ErrorCode NoError and a FedAuth session cookie, or PasswordNotMatch
	static void login(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element call = first(first(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement(), "Body"), null);
		boolean ok = (text(call, "username") + ":" + text(call, "password")).equals(credentials);
		if (ok) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			ex.getResponseHeaders().add("Set-Cookie", "FedAuth=" + session + "; path=/; HttpOnly");
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<LoginResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><LoginResult><CookieName>FedAuth</CookieName><ErrorCode>"
				+ (ok ? "NoError" : "PasswordNotMatch") + "</ErrorCode><TimeoutSeconds>1800</TimeoutSeconds></LoginResult></LoginResponse>"));
	}

	static final String anonymous = System.getProperty("sharepoint.anonymous"); // -Dsharepoint.anonymous=/public: the sites under it let anonymous users in
	static final String keytab = System.getProperty("sharepoint.keytab"), servicePrincipal = System.getProperty("sharepoint.principal"); // the HTTP service's key
	static final Set<String> nonces = Collections.synchronizedSet(new HashSet<>()); // the Digest nonces given

	// the scheme that let the request in, printed as "auth SCHEME USER" (or "auth SCHEME failed"): Basic or Bearer (authorized),
	// Digest (RFC 7616: SHA-256 or MD5, qop=auth, over USER:PASSWORD), Negotiate (SPNEGO/Kerberos token accepted with the keytab),
	// NTLM (NTLMv2 response to the challenge of ntlmChallenge), Forms (a FedAuth cookie that Login gave), None (anonymous access);
	// null for a 401
	static String authenticated(HttpExchange ex) throws Exception {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")), scheme = auth.split(" ")[0], user;
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceAll(".*FedAuth=([^;]*).*", "$1");
		if (scheme.equals("Basic") || scheme.equals("Bearer"))
			user = authorized(auth) ? "" : null;
		else if (scheme.equals("Digest"))
			user = digest(ex.getRequestMethod(), ex.getRequestURI().toString(), auth.substring(7));
		else if (scheme.equals("Negotiate"))
			user = negotiate(Base64.getDecoder().decode(auth.substring(10).trim()));
		else if (scheme.equals("NTLM") && Base64.getDecoder().decode(auth.substring(5).trim())[8] == 1)
			return null; // the negotiate message: the 401 gives the challenge
		else if (scheme.equals("NTLM"))
			user = ntlm(Base64.getDecoder().decode(auth.substring(5).trim()));
		else {
			scheme = sessions.contains(cookie) ? "Forms" : anonymous != null && ex.getRequestURI().getPath().startsWith(anonymous) ? "None" : null;
			user = scheme == null ? null : "";
		}
		if (scheme != null)
			System.out.println("auth " + scheme + " " + (user == null ? "failed" : user));
		return user == null ? null : scheme;
	}

	static String nonce() {
		String nonce = UUID.randomUUID().toString();
		nonces.add(nonce);
		return nonce;
	}

	// the user when the Digest response is H(H(user:realm:password):nonce:nc:cnonce:qop:H(method:uri)) for a nonce given here
	static String digest(String method, String uri, String header) throws Exception {
		Map<String, String> p = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header);
		while (m.find())
			p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		String algorithm = p.getOrDefault("algorithm", "MD5"), user = credentials.split(":")[0];
		if (!nonces.contains(p.get("nonce")) || !user.equals(p.get("username")) || !"SharePoint".equals(p.get("realm")) || !"auth".equals(p.get("qop")) || !uri.equals(p.get("uri")))
			return null;
		String ha1 = hash(algorithm, user + ":SharePoint:" + credentials.substring(user.length() + 1)), ha2 = hash(algorithm, method + ":" + p.get("uri"));
		return hash(algorithm, ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response")) ? user : null;
	}

	static String hash(String algorithm, String text) throws Exception {
		return HexFormat.of().formatHex(java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	// the client's name (user@REALM) when the SPNEGO token is accepted with the service's key from the keytab
	static String negotiate(byte[] token) throws Exception {
		if (keytab == null)
			return null;
		javax.security.auth.login.LoginContext login = new javax.security.auth.login.LoginContext("", null, null, new javax.security.auth.login.Configuration() {
			public javax.security.auth.login.AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new javax.security.auth.login.AppConfigurationEntry[] {new javax.security.auth.login.AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "keyTab", keytab, "principal", servicePrincipal, "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true"))};
			}
		});
		login.login();
		try {
			return javax.security.auth.Subject.doAs(login.getSubject(), (java.security.PrivilegedExceptionAction<String>) () -> {
				org.ietf.jgss.GSSContext context = org.ietf.jgss.GSSManager.getInstance().createContext((org.ietf.jgss.GSSCredential) null);
				context.acceptSecContext(token, 0, token.length);
				return context.getSrcName().toString();
			});
		} catch (java.security.PrivilegedActionException e) {
			System.out.println("auth Negotiate rejected: " + e.getCause());
			return null;
		}
	}

	static final Set<String> ntlmChallenges = Collections.synchronizedSet(new HashSet<>()); // the NTLM server challenges given (hex)

	// "NTLM", or after a negotiate message "NTLM " and a challenge message (a new server challenge, empty target info)
	static String ntlmChallenge(HttpExchange ex) {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		if (!auth.startsWith("NTLM ") || Base64.getDecoder().decode(auth.substring(5).trim())[8] != 1)
			return "NTLM";
		byte[] challenge = new byte[8];
		new java.security.SecureRandom().nextBytes(challenge);
		ntlmChallenges.add(HexFormat.of().formatHex(challenge));
		return "NTLM " + Base64.getEncoder().encodeToString(java.nio.ByteBuffer.allocate(52).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII))
				.putInt(2).putShort((short) 0).putShort((short) 0).putInt(48).putInt(0x00808205).put(challenge).putLong(0).putShort((short) 4).putShort((short) 4).putInt(48).putInt(0).array());
	}

	// the user when the authenticate message's NTLMv2 response is HMAC-MD5(NTOWFv2, challenge + blob) for a challenge given here;
	// MD4 comes from Bouncy Castle (the stand-in run with bcprov on its class path), else NTLM is refused
	static String ntlm(byte[] m) throws Exception {
		byte[] nt = ntlmField(m, 20), proof = Arrays.copyOf(nt, Math.min(16, nt.length)), blob = Arrays.copyOfRange(nt, proof.length, nt.length);
		String user = new String(ntlmField(m, 36), StandardCharsets.UTF_16LE), domain = new String(ntlmField(m, 28), StandardCharsets.UTF_16LE), name = credentials.split(":")[0];
		java.security.MessageDigest md4;
		try {
			md4 = java.security.MessageDigest.getInstance("MD4", (java.security.Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getDeclaredConstructor().newInstance());
		} catch (ClassNotFoundException e) {
			System.out.println("auth NTLM refused: no MD4 (bcprov is not on the class path)");
			return null;
		}
		Mac key = Mac.getInstance("HmacMD5");
		key.init(new SecretKeySpec(md4.digest(credentials.substring(name.length() + 1).getBytes(StandardCharsets.UTF_16LE)), "HmacMD5"));
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.doFinal((user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE)), "HmacMD5"));
		for (String c : new ArrayList<>(ntlmChallenges)) {
			mac.update(HexFormat.of().parseHex(c));
			if (user.equalsIgnoreCase(name) && Arrays.equals(mac.doFinal(blob), proof) && ntlmChallenges.remove(c))
				return (domain.isEmpty() ? "" : domain + "\\") + user;
		}
		return null;
	}

	// a field of an NTLM message by its security buffer (length, allocated length, offset) at pos
	static byte[] ntlmField(byte[] m, int pos) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(m).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		return Arrays.copyOfRange(m, b.getInt(pos + 4), b.getInt(pos + 4) + (b.getShort(pos) & 0xffff));
	}

	static boolean authorized(String auth) throws Exception {
		if (auth != null && auth.startsWith("Basic "))
			return new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).equals(credentials);
		String[] p = auth == null || !auth.startsWith("Bearer ") ? new String[0] : auth.substring(7).split("\\.");
		if (p.length != 3)
			return false;
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String claims = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
		Matcher exp = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(claims);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8))).equals(p[2])
				&& exp.find() && Long.parseLong(exp.group(1)) > System.currentTimeMillis() / 1000;
	}

	// ---- SOAP ----

	static void soap(HttpExchange ex, String service, byte[] body) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element call = first(first(envelope, "Body"), null);
		String method = call.getLocalName(), result, site = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath().replaceAll("(?i)/_vti_bin/.*", "");
		boolean directory = service.equalsIgnoreCase("UserGroup.asmx") || service.equalsIgnoreCase("Permissions.asmx");
		if (service.equalsIgnoreCase("UserGroup.asmx"))
			result = userGroup(method, call);
		else if (service.equalsIgnoreCase("Views.asmx"))
			result = views(method, call, site.replaceFirst("^\\w+://[^/]+", ""));
		else if (service.equalsIgnoreCase("Webs.asmx") && method.equals("GetWebCollection")) // the site's one subsite
			result = "<Webs><Web Title=\"Team Site\" Url=\"" + esc(site) + "/team\"/></Webs>";
		else if (service.equalsIgnoreCase("Permissions.asmx") && method.equals("GetPermissionCollection"))
			result = permissionCollection(text(call, "objectName"), text(call, "objectType"));
		else if (service.equalsIgnoreCase("Versions.asmx") && method.equals("GetVersions"))
			result = getVersions(site, text(call, "fileName"));
		else if (service.equalsIgnoreCase("sites.asmx") && method.equals("GetUpdatedFormDigestInformation")) { // a new form digest, valid for 30 minutes
			String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "," + new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
			digests.add(digest);
			result = "<DigestValue>" + digest + "</DigestValue><TimeoutSeconds>1800</TimeoutSeconds><WebFullUrl>" + esc(site) + "</WebFullUrl>";
		} else if (service.equalsIgnoreCase("Copy.asmx") && method.equals("CopyIntoItemsLocal")) { // a server-side copy of SourceUrl to each of DestinationUrls
			StringBuilder sb = new StringBuilder("<CopyIntoItemsLocalResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><CopyIntoItemsLocalResult>0</CopyIntoItemsLocalResult><Results>");
			for (Element d = first(first(call, "DestinationUrls"), "string"); d != null; d = next(d)) {
				String error = null;
				try {
					move(text(call, "SourceUrl"), d.getTextContent().trim(), true, true);
				} catch (IllegalArgumentException e) {
					error = e.getMessage();
				}
				sb.append("<CopyResult ErrorCode=\"").append(error == null ? "Success" : "Unknown").append("\" ErrorMessage=\"").append(esc(error == null ? "" : error)).append("\" DestinationUrl=\"").append(esc(d.getTextContent().trim())).append("\"/>");
			}
			send(ex, 200, "text/xml; charset=utf-8", envelope(sb.append("</Results></CopyIntoItemsLocalResponse>").toString()));
			return;
		} else if (!service.equalsIgnoreCase("Lists.asmx"))
			throw new IllegalArgumentException("The service " + service + " has no method " + method + " in this stand-in.");
		else switch (method) {
			case "GetListCollection": {
				StringBuilder sb = new StringBuilder("<Lists>");
				for (SpList l : new ArrayList<>(lists.values()))
					sb.append(listXml(l, false));
				result = sb.append("</Lists>").toString();
				break;
			}
			case "GetList":
				result = listXml(list(text(call, "listName")), true);
				break;
			case "AddList":
				if (lists.containsKey(text(call, "listName").toLowerCase()))
					throw new IllegalArgumentException("A list, survey, discussion board, or document library with the specified title already exists in this Web site.");
				result = listXml(createList(text(call, "listName"), Integer.parseInt(text(call, "templateID"))), true);
				break;
			case "DeleteList":
				lists.remove(list(text(call, "listName")).title.toLowerCase());
				result = "";
				break;
			case "GetListItems":
				SharePointStub.site = site.replaceFirst("^\\w+://[^/]+", ""); // the root of libraries' FileRef
				syncFiles(list(text(call, "listName")));
				result = getListItems(list(text(call, "listName")), call);
				break;
			case "UpdateListItems":
				SharePointStub.site = site.replaceFirst("^\\w+://[^/]+", "");
				syncFiles(list(text(call, "listName")));
				result = updateListItems(list(text(call, "listName")), first(call, "updates"));
				break;
			case "CheckOutFile": case "CheckInFile": case "UndoCheckOut": // a library's file by its URL
				document(text(call, "pageUrl"), method.equals("CheckOutFile") ? "CheckOut" : method.equals("CheckInFile") ? "CheckIn" : "UndoCheckOut", user(ex), text(call, "comment"), null);
				result = "true";
				break;
			case "UpdateList":
				result = updateList(list(text(call, "listName")), call);
				break;
			case "GetAttachmentCollection": { // the attachments' full URLs
				SpList l = list(text(call, "listName"));
				StringBuilder sb = new StringBuilder("<Attachments>");
				for (String name : new ArrayList<>(attachments(l, text(call, "listItemID")).keySet()))
					sb.append("<Attachment>").append(esc(site + "/Lists/" + l.title + "/Attachments/" + text(call, "listItemID") + "/" + name)).append("</Attachment>");
				result = sb.append("</Attachments>").toString();
				break;
			}
			case "AddAttachment": { // answers the attachment's URL relative to the site
				SpList l = list(text(call, "listName"));
				Map<String, byte[]> files = attachments(l, text(call, "listItemID"));
				if (files.containsKey(text(call, "fileName")))
					throw new IllegalArgumentException("The specified name is already in use.");
				files.put(text(call, "fileName"), Base64.getMimeDecoder().decode(text(call, "attachment")));
				result = esc("Lists/" + l.title + "/Attachments/" + text(call, "listItemID") + "/" + text(call, "fileName"));
				break;
			}
			case "GetVersionCollection": { // the values of one field (strFieldName) of an item at each of its versions, newest first, with the version's Modified
				List<Map<String, String>> all = new ArrayList<>(list(text(call, "strlistID")).history.getOrDefault(Integer.parseInt(text(call, "strlistItemID")), List.of()));
				if (all.isEmpty())
					throw new IllegalArgumentException("Item does not exist. It may have been deleted by another user.");
				Collections.reverse(all);
				StringBuilder sb = new StringBuilder("<Versions>");
				for (Map<String, String> v : all)
					sb.append("<Version ").append(text(call, "strFieldName")).append("=\"").append(esc(v.getOrDefault(text(call, "strFieldName"), ""))).append(text(call, "strFieldName").equals("Modified") ? "" : "\" Modified=\"" + v.get("Modified")).append("\"/>");
				result = sb.append("</Versions>").toString();
				break;
			}
			case "DeleteAttachment": {
				String url = text(call, "url");
				if (attachments(list(text(call, "listName")), text(call, "listItemID")).remove(url.substring(url.lastIndexOf('/') + 1)) == null)
					throw new IllegalArgumentException("The attachment " + url + " does not exist.");
				result = "";
				break;
			}
			default:
				throw new IllegalArgumentException("The method " + method + " is not supported by this stand-in.");
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://schemas.microsoft.com/sharepoint/soap/" + (directory ? "directory/" : "") + "\"><" + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"));
	}

	// ---- documents over SOAP and FrontPage RPC: a library's files and folders are also its items, each file has versions ----
	static final Map<String, List<String[]>> versions = Collections.synchronizedMap(new HashMap<>()); // "library/path" (lower case) -> {size, created, login, comment, base64 content} per version, oldest first

	static List<String[]> versions(SpList l, String path) {
		return versions.computeIfAbsent((l.title + "/" + path).toLowerCase(), k -> Collections.synchronizedList(new ArrayList<>()));
	}

	// a library's item (syncFiles) as Lists.asmx answers it: FileLeafRef, FileRef (site-relative) and FSObjType as "ID;#value" lookups,
	// its file's size, type, check-out user, last check-in comment and version
	static Map<String, String> soapItem(SpList l, Map<String, String> item) {
		String id = item.get("ID"), path = item.get("FileRef") == null ? null : (String) locate(item.get("FileRef"))[1];
		if (path == null)
			return item;
		for (String f : new String[] {"FileLeafRef", "FileRef", "FSObjType"})
			item.put(f, id + ";#" + item.get(f).replaceFirst("^/", ""));
		List<String[]> v = versions(l, path);
		if (l.files.containsKey(path)) {
			item.put("File_x0020_Size", id + ";#" + l.files.get(path).length);
			item.put("File_x0020_Type", path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "");
			item.put("CheckoutUser", l.checkedOut.containsKey(path) ? "1;#" + l.checkedOut.get(path) : null);
			item.put("CheckinComment", v.isEmpty() ? null : id + ";#" + v.get(v.size() - 1)[3]);
			item.put("_UIVersionString", Math.max(1, v.size()) + ".0");
		}
		return item;
	}

	// put (the folder must exist; overwrites a file not checked out to another), CheckOut, CheckIn (a new version with the comment),
	// UndoCheckOut or Delete of a library's file by its URL (absolute, server- or site-relative: the library is found by its name)
	static synchronized void document(String url, String action, String user, String comment, byte[] data) {
		Object[] f = locate(url.replaceFirst("^\\w+://[^/]+", ""));
		SpList l = (SpList) f[0];
		String path = (String) f[1], owner = l.checkedOut.get(path);
		if (action.equals("Put") && path.contains("/") && !l.folders.contains(path.substring(0, path.lastIndexOf('/'))))
			throw new IllegalArgumentException("There is no folder with URL '" + path.substring(0, path.lastIndexOf('/')) + "' in this Web.");
		if (!action.equals("Put") && !l.files.containsKey(path))
			throw new IllegalArgumentException("File Not Found.");
		if (owner != null && (action.equals("CheckOut") || !owner.equals(user)))
			throw new IllegalArgumentException("The file \"" + url + "\" is checked out for editing by " + owner + ".");
		if (owner == null && (action.equals("CheckIn") || action.equals("UndoCheckOut")))
			throw new IllegalArgumentException("The file \"" + url + "\" is not checked out.");
		if (action.equals("Put"))
			l.files.put(path, data);
		if (action.equals("CheckOut"))
			l.checkedOut.put(path, user);
		else if (!action.equals("Put")) // its owner's put saves a checked-out document and leaves it checked out, as SharePoint does
			l.checkedOut.remove(path);
		if (action.equals("Delete")) {
			l.files.remove(path);
			versions.remove((l.title + "/" + path).toLowerCase());
		} else if (action.equals("Put") || action.equals("CheckIn"))
			versions(l, path).add(new String[] {String.valueOf(l.files.get(path).length), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date()), user, comment == null ? "" : comment,
					Base64.getEncoder().encodeToString(l.files.get(path))});
	}

	// FrontPage RPC, POST {site}/_vti_bin/_vti_aut/author.dll: form fields, a line feed, then the document; put document, checkin document,
	// checkout document, uncheckout document, remove documents; answers a vermeer RPC packet (an error with status and msg)
	static void author(HttpExchange ex, byte[] body) throws IOException {
		int nl = 0;
		while (nl < body.length && body[nl] != '\n')
			nl++;
		Map<String, String> p = query(new String(body, 0, nl, StandardCharsets.UTF_8));
		String method = p.getOrDefault("method", ""), name = p.getOrDefault("document_name", p.getOrDefault("document", p.getOrDefault("url_list", "")));
		name = p.getOrDefault("urldirs", name).replaceAll("^\\[\\[url=|^\\[(document_name=)?|(;meta_info=.*)?\\]$", "");
		String site = ex.getRequestURI().getPath().replaceAll("(?i)/_vti_bin/.*", ""), action = method.replaceAll(" .*", "");
		StringBuilder sb = new StringBuilder("<html><head><title>vermeer RPC packet</title></head>\n<body>\n<p>method=" + method + "\n");
		try {
			String act = Map.of("put", "Put", "checkin", "CheckIn", "checkout", "CheckOut", "uncheckout", "UndoCheckOut", "remove", "Delete", "create", "MkDir", "move", "Move").get(action);
			if ("Move".equals(act)) // oldUrl to newUrl (site-relative), copied when docopy
				move(site + "/" + p.get("oldUrl"), site + "/" + p.get("newUrl"), "true".equals(p.get("docopy")), false);
			else if ("MkDir".equals(act)) {
				Object[] f = locate(site + "/" + name);
				SpList l = (SpList) f[0];
				String folder = (String) f[1];
				if (folder.contains("/") && !l.folders.contains(folder.substring(0, folder.lastIndexOf('/'))))
					throw new IllegalArgumentException("File Not Found.");
				l.folders.add(folder);
			} else if (act == null)
				throw new IllegalArgumentException("The method " + method + " is not supported by this stand-in.");
			else document(site + "/" + name, act, user(ex), p.get("comment"),
					nl < body.length ? Arrays.copyOfRange(body, nl + 1, body.length) : new byte[0]);
			sb.append(action.equals("put") ? "<p>message=successfully put document '" + name + "' as '" + name + "'\n<p>document=\n<ul>\n<li>document_name=" + name + "\n</ul>\n"
					: "<p>document_name=" + name + "\n");
		} catch (IllegalArgumentException e) {
			sb.append("<p>status=\n<ul>\n<li>status=").append(e.getMessage().startsWith("File Not Found") ? 589838 : 589826).append("\n<li>osstatus=0\n<li>msg=").append(e.getMessage()).append("\n<li>osmsg=\n</ul>\n");
		}
		send(ex, 200, "application/x-vermeer-rpc", sb.append("</body>\n</html>\n").toString());
	}

	// Versions.asmx GetVersions(fileName): the file's versions, newest (current, "@") first
	static String getVersions(String site, String fileName) {
		Object[] f = locate(fileName.matches("(?i)^(\\w+:/)?/.*") ? fileName : SharePointStub.site + "/" + URLDecoder.decode(fileName.replace("+", "%2B"), StandardCharsets.UTF_8)); // a site-relative name is URL-encoded
		SpList l = (SpList) f[0];
		String path = (String) f[1];
		if (!l.files.containsKey(path))
			throw new IllegalArgumentException("File Not Found.");
		List<String[]> v = new ArrayList<>(versions(l, path));
		if (v.isEmpty())
			v.add(new String[] {String.valueOf(l.files.get(path).length), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date()), "i:0#.w|" + credentials.split(":")[0], ""});
		StringBuilder sb = new StringBuilder("<results xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><list id=\"" + l.id + "\"/><versioning enabled=\"1\"/><settings url=\"" + esc(site) + "/_layouts/15/LstSetng.aspx?List=" + l.id + "\"/>");
		for (int i = v.size() - 1; i >= 0; i--)
			sb.append("<result version=\"").append(i == v.size() - 1 ? "@" : "").append(i + 1).append(".0\" url=\"").append(esc(site + "/" + (i == v.size() - 1 ? "" : "_vti_history/" + 512 * (i + 1) + "/") + l.title + "/" + path))
					.append("\" created=\"").append(v.get(i)[1]).append("\" createdRaw=\"").append(v.get(i)[1]).append("\" createdBy=\"").append(esc(v.get(i)[2])).append("\" size=\"").append(v.get(i)[0])
					.append("\" comments=\"").append(esc(v.get(i)[3])).append("\"/>");
		return sb.append("</results>").toString();
	}

	// ---- Views.asmx: a list's views by Name (a GUID; All Items, the default, is made when first asked for); Query and ViewFields hold their inner XML ----
	static final Map<String, List<Map<String, String>>> views = new HashMap<>(); // list ID -> its views
	static final Map<String, List<String>> choices = new HashMap<>(); // "list ID/field" -> a Choice field's CHOICES (GetList)

	static synchronized String views(String method, Element call, String site) {
		SpList l = list(text(call, "listName"));
		List<Map<String, String>> all = views.computeIfAbsent(l.id, k -> new ArrayList<>());
		if (all.isEmpty()) {
			StringBuilder fields = new StringBuilder();
			l.fields.keySet().stream().filter(f -> !readOnly(f) && !f.equals("FileLeafRef")).forEach(f -> fields.append("<FieldRef Name=\"").append(esc(f)).append("\"/>"));
			all.add(view(l, site, "All Items", "HTML", true, fields.toString(), "<OrderBy><FieldRef Name=\"ID\"/></OrderBy>"));
		}
		String name = text(call, "viewName");
		Map<String, String> v = method.equals("AddView") || method.equals("GetViewCollection") ? null : all.stream()
				.filter(x -> name.isEmpty() ? x.get("DefaultView").equals("TRUE") : x.get("Name").equalsIgnoreCase(name) || x.get("Name").equalsIgnoreCase("{" + name + "}")).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("The specified view is invalid."));
		Element query = first(first(call, "query"), null), fields = first(first(call, "viewFields"), "ViewFields");
		String caml = query == null ? null : query.getLocalName().equals("Query") ? inner(query) : xml(query); // <Query>...</Query> or its parts
		switch (method) {
			case "GetViewCollection": {
				StringBuilder sb = new StringBuilder("<Views>");
				all.forEach(x -> sb.append(viewXml(x, false)));
				return sb.append("</Views>").toString();
			}
			case "GetView":
				return viewXml(v, true);
			case "AddView":
				v = view(l, site, name, text(call, "type").isEmpty() ? "HTML" : text(call, "type"), false, fields == null ? "" : inner(fields), caml == null ? "" : caml);
				String url = v.get("Url");
				if (all.stream().anyMatch(x -> x.get("Url").equalsIgnoreCase(url))) // a view is a page of the list
					throw new IllegalArgumentException("The file " + url.substring(1) + " already exists.");
				all.add(v);
				break;
			case "UpdateView": {
				Element props = first(first(call, "viewProperties"), "View");
				for (String a : new String[] {"DisplayName", "Type", "DefaultView"})
					if (props != null && !props.getAttribute(a).isEmpty())
						v.put(a, props.getAttribute(a).toUpperCase().equals("TRUE") ? "TRUE" : props.getAttribute(a));
				if (caml != null)
					v.put("Query", caml);
				if (fields != null)
					v.put("ViewFields", inner(fields));
				break;
			}
			case "DeleteView":
				if (v.get("DefaultView").equals("TRUE"))
					throw new IllegalArgumentException("You cannot delete the default view for a list.");
				all.remove(v);
				return "";
			default:
				throw new IllegalArgumentException("The method " + method + " is not supported by this stand-in.");
		}
		if (method.equals("AddView") ? "true".equalsIgnoreCase(text(call, "makeViewDefault")) : v.get("DefaultView").equals("TRUE")) // one default view
			for (Map<String, String> x : all)
				x.put("DefaultView", x == v ? "TRUE" : "FALSE");
		return viewXml(v, true);
	}

	static Map<String, String> view(SpList l, String site, String displayName, String type, boolean isDefault, String fields, String query) {
		Map<String, String> v = new LinkedHashMap<>();
		v.put("Name", "{" + UUID.randomUUID().toString().toUpperCase() + "}");
		v.put("DefaultView", isDefault ? "TRUE" : "FALSE");
		v.put("Type", type);
		v.put("DisplayName", displayName);
		v.put("Url", site + (l.template == 101 ? "/" + l.title + "/Forms/" : "/Lists/" + l.title + "/") + displayName.replace(" ", "") + ".aspx");
		v.put("Level", "1");
		v.put("ViewFields", fields);
		v.put("Query", query);
		return v;
	}

	static String viewXml(Map<String, String> v, boolean full) {
		StringBuilder sb = new StringBuilder("<View");
		v.forEach((k, x) -> sb.append(k.equals("Query") || k.equals("ViewFields") ? "" : " " + k + "=\"" + esc(x) + "\""));
		return full ? sb.append("><Query>").append(v.get("Query")).append("</Query><ViewFields>").append(v.get("ViewFields")).append("</ViewFields><RowLimit Paged=\"TRUE\">30</RowLimit></View>").toString() : sb.append("/>").toString();
	}

	// an element as XML without namespaces, and its children's
	static String xml(Node n) {
		if (!(n instanceof Element))
			return esc(n.getTextContent());
		StringBuilder sb = new StringBuilder("<" + n.getLocalName());
		for (int i = 0; i < n.getAttributes().getLength(); i++)
			if (!n.getAttributes().item(i).getNodeName().startsWith("xmlns"))
				sb.append(' ').append(n.getAttributes().item(i).getNodeName()).append("=\"").append(esc(n.getAttributes().item(i).getNodeValue())).append('"');
		return sb.append('>').append(inner(n)).append("</").append(n.getLocalName()).append('>').toString();
	}

	static String inner(Node n) {
		StringBuilder sb = new StringBuilder();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			sb.append(c instanceof Element || !c.getTextContent().isBlank() ? xml(c) : "");
		return sb.toString();
	}

	// ---- Permissions.asmx GetPermissionCollection: the role assignments of a list (objectType List; it inherits the site's unless broken) or of
	// the site (Web: its groups' grants), one Permission per member with the low bits of its roles' permissions as Mask ----
	static synchronized String permissionCollection(String name, String type) {
		Set<String> assigned = null;
		if (type.equalsIgnoreCase("List")) {
			SpList l = list(name);
			synchronized (l) {
				assigned = l.assignments.get("") == null ? null : new TreeSet<>(l.assignments.get(""));
			}
		} else if (!type.equalsIgnoreCase("Web"))
			throw new IllegalArgumentException("Value does not fall within the expected range.");
		if (assigned == null) {
			assigned = new TreeSet<>();
			for (Map.Entry<String, Set<String>> g : grants.entrySet())
				for (String r : g.getValue())
					assigned.add(g.getKey() + ":" + find(roles, "Role", r).get("ID"));
		}
		Map<String, Long> masks = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
		for (String r : assigned)
			masks.merge(r.split(":")[0], MASKS.getOrDefault(r.split(":")[1], new long[2])[1], (a, b) -> a | b);
		StringBuilder sb = new StringBuilder("<GetPermissionCollection><Permissions>");
		masks.forEach((id, mask) -> {
			Optional<Map<String, String>> g = groups.values().stream().filter(p -> p.get("ID").equals(id)).findFirst(), u = users.values().stream().filter(p -> p.get("ID").equals(id)).findFirst();
			if (g.isPresent() || u.isPresent())
				sb.append("<Permission MemberID=\"").append(id).append("\" Mask=\"").append((int) (long) mask).append("\" MemberIsUser=\"").append(g.isPresent() ? "False" : "True").append("\" MemberGlobal=\"")
						.append(g.isPresent() ? "True\" GroupName=\"" + esc(g.get().get("Name")) : "False\" UserLogin=\"" + esc(u.get().get("LoginName"))).append("\"/>");
		});
		return sb.append("</Permissions></GetPermissionCollection>").toString();
	}

	// ---- UserGroup.asmx: the site's users, groups (with their members' IDs) and roles (given to groups), by lower-case name ----
	static final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<>()), groups = Collections.synchronizedMap(new LinkedHashMap<>()),
			roles = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, Set<String>> groupUsers = new HashMap<>(), grants = new HashMap<>(); // group ID -> user IDs / role names
	static int nextPrincipal = 1;

	// a new user (key LoginName), group or role (key Name) with ID (unless given), Name and the other attributes
	static synchronized Map<String, String> principal(Map<String, Map<String, String>> all, String kind, String name, String... attrs) {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("ID", null);
		p.put("Name", name);
		for (int i = 0; i < attrs.length; i += 2)
			p.put(attrs[i], attrs[i + 1]);
		if (p.get("ID") == null)
			p.put("ID", String.valueOf(nextPrincipal++));
		String key = (kind.equals("User") ? p.get("LoginName") : name).toLowerCase();
		if (all.containsKey(key))
			throw new IllegalArgumentException("The specified name is already in use.");
		all.put(key, p);
		return p;
	}

	static Map<String, String> find(Map<String, Map<String, String>> all, String kind, String name) {
		Map<String, String> p = all.get(String.valueOf(name).toLowerCase());
		if (p == null && kind.equals("User")) // a login name given without its claims prefix
			p = all.get("i:0#.w|" + String.valueOf(name).toLowerCase());
		if (p == null)
			throw new IllegalArgumentException(kind + " cannot be found.");
		return p;
	}

	static String principals(String wrapper, String kind, Collection<Map<String, String>> all) {
		StringBuilder sb = new StringBuilder("<" + wrapper + " xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"><" + kind + "s>");
		for (Map<String, String> p : all) {
			sb.append("<").append(kind);
			p.forEach((k, v) -> sb.append(" ").append(k).append("=\"").append(esc(v)).append("\""));
			sb.append("/>");
		}
		return sb.append("</").append(kind).append("s></").append(wrapper).append(">").toString();
	}

	static synchronized String userGroup(String method, Element call) {
		List<Map<String, String>> found = new ArrayList<>();
		switch (method) {
			case "GetUserCollectionFromSite":
				return principals(method, "User", users.values());
			case "GetUserCollectionFromGroup":
				for (String id : groupUsers.get(find(groups, "Group", text(call, "groupName")).get("ID")))
					users.values().stream().filter(u -> u.get("ID").equals(id)).forEach(found::add);
				return principals(method, "User", found);
			case "GetUserCollectionFromRole": // the members of the groups given the role
				find(roles, "Role", text(call, "roleName"));
				for (Map<String, String> u : users.values())
					if (groups.values().stream().anyMatch(g -> groupUsers.get(g.get("ID")).contains(u.get("ID")) && grants.get(g.get("ID")).stream().anyMatch(r -> r.equalsIgnoreCase(text(call, "roleName"))))
							|| grants.getOrDefault(u.get("ID"), Set.of()).stream().anyMatch(r -> r.equalsIgnoreCase(text(call, "roleName"))))
						found.add(u);
				return principals(method, "User", found);
			case "GetGroupCollectionFromSite":
				return principals(method, "Group", groups.values());
			case "GetGroupCollectionFromUser": {
				String id = find(users, "User", text(call, "userLoginName")).get("ID");
				groups.values().stream().filter(g -> groupUsers.get(g.get("ID")).contains(id)).forEach(found::add);
				return principals(method, "Group", found);
			}
			case "AddGroup": { // owned by a user (ownerType user) or a group; the default user becomes its first member
				boolean byUser = !"group".equalsIgnoreCase(text(call, "ownerType"));
				Map<String, String> owner = find(byUser ? users : groups, byUser ? "User" : "Group", text(call, "ownerIdentifier")), member = find(users, "User", text(call, "defaultUserLoginName"));
				Map<String, String> g = principal(groups, "Group", text(call, "groupName"), "Description", text(call, "description"), "OwnerID", owner.get("ID"), "OwnerIsUser", byUser ? "True" : "False");
				groupUsers.put(g.get("ID"), new LinkedHashSet<>(List.of(member.get("ID"))));
				grants.put(g.get("ID"), new LinkedHashSet<>());
				return "";
			}
			case "UpdateGroupInfo": {
				Map<String, String> g = find(groups, "Group", text(call, "oldGroupName"));
				boolean byUser = !"group".equalsIgnoreCase(text(call, "ownerType"));
				if (!g.get("Name").equalsIgnoreCase(text(call, "groupName"))) {
					if (groups.containsKey(text(call, "groupName").toLowerCase()))
						throw new IllegalArgumentException("The specified name is already in use.");
					groups.put(text(call, "groupName").toLowerCase(), groups.remove(g.get("Name").toLowerCase()));
				}
				g.put("Name", text(call, "groupName"));
				if (!text(call, "description").isEmpty())
					g.put("Description", text(call, "description"));
				if (!text(call, "ownerIdentifier").isEmpty()) {
					g.put("OwnerID", find(byUser ? users : groups, byUser ? "User" : "Group", text(call, "ownerIdentifier")).get("ID"));
					g.put("OwnerIsUser", byUser ? "True" : "False");
				}
				return "";
			}
			case "RemoveGroup":
				groups.remove(find(groups, "Group", text(call, "groupName")).get("Name").toLowerCase());
				return "";
			case "AddUserCollectionToGroup": { // users new to the site are added to it
				Set<String> ids = groupUsers.get(find(groups, "Group", text(call, "groupName")).get("ID"));
				for (Element u = first(first(first(call, "usersInfoXml"), "Users"), "User"); u != null; u = next(u)) {
					Map<String, String> user = users.get(u.getAttribute("LoginName").toLowerCase());
					if (user == null)
						user = principal(users, "User", u.getAttribute("Name"), "LoginName", u.getAttribute("LoginName"), "Email", u.getAttribute("Email"), "Notes", u.getAttribute("Notes"), "IsSiteAdmin", "False");
					ids.add(user.get("ID"));
				}
				return "";
			}
			case "RemoveUserFromGroup":
				groupUsers.get(find(groups, "Group", text(call, "groupName")).get("ID")).remove(find(users, "User", text(call, "userLoginName")).get("ID"));
				return "";
			case "GetRoleCollectionFromWeb":
				return principals(method, "Role", roles.values());
			case "GetRoleCollectionFromGroup":
				for (String r : grants.get(find(groups, "Group", text(call, "groupName")).get("ID")))
					found.add(find(roles, "Role", r));
				return principals(method, "Role", found);
			case "GetRoleCollectionFromUser": { // the roles of the user's groups
				String id = find(users, "User", text(call, "userLoginName")).get("ID");
				for (Map<String, String> r : roles.values())
					if (groups.values().stream().anyMatch(g -> groupUsers.get(g.get("ID")).contains(id) && grants.get(g.get("ID")).contains(r.get("Name"))) || grants.getOrDefault(id, Set.of()).contains(r.get("Name")))
						found.add(r);
				return principals(method, "Role", found);
			}
			case "AddRoleDef": // the mask's permission names (SPBasePermissions bits) are the role's BasePermissions
				principal(roles, "Role", text(call, "roleName"), "Description", text(call, "description"), "Type", "None", "Hidden", "False", "BasePermissions", permissionNames(text(call, "permissionMask")));
				return "";
			case "UpdateRoleDefInfo": {
				Map<String, String> r = find(roles, "Role", text(call, "oldRoleName"));
				String name = text(call, "roleName").isEmpty() ? r.get("Name") : text(call, "roleName");
				if (!name.equalsIgnoreCase(r.get("Name"))) {
					if (roles.containsKey(name.toLowerCase()))
						throw new IllegalArgumentException("The specified name is already in use.");
					roles.put(name.toLowerCase(), roles.remove(r.get("Name").toLowerCase()));
					for (Set<String> given : grants.values())
						if (given.remove(r.get("Name")))
							given.add(name);
				}
				r.put("Name", name);
				r.put("Description", text(call, "description"));
				r.put("BasePermissions", permissionNames(text(call, "permissionMask")));
				return "";
			}
			case "RemoveRole": {
				Map<String, String> r = find(roles, "Role", text(call, "roleName"));
				roles.remove(r.get("Name").toLowerCase());
				grants.values().forEach(given -> given.remove(r.get("Name")));
				return "";
			}
			case "AddUserToRole": { // a user new to the site is added to it; the role is given to the user
				Map<String, String> r = find(roles, "Role", text(call, "roleName")), user = users.get(text(call, "userLoginName").toLowerCase());
				if (user == null)
					user = principal(users, "User", text(call, "userName"), "LoginName", text(call, "userLoginName"), "Email", text(call, "userEmail"), "Notes", text(call, "userNotes"), "IsSiteAdmin", "False");
				grants.computeIfAbsent(user.get("ID"), k -> new LinkedHashSet<>()).add(r.get("Name"));
				return "";
			}
			case "RemoveUserFromRole":
				grants.getOrDefault(find(users, "User", text(call, "userLoginName")).get("ID"), new HashSet<>()).remove(find(roles, "Role", text(call, "roleName")).get("Name"));
				return "";
			case "UpdateUserInfo": {
				Map<String, String> u = find(users, "User", text(call, "userLoginName"));
				u.put("Name", text(call, "userName"));
				u.put("Email", text(call, "userEmail"));
				u.put("Notes", text(call, "userNotes"));
				return "";
			}
			case "RemoveUserFromSite": { // and from its groups and roles
				Map<String, String> u = find(users, "User", text(call, "userLoginName"));
				users.remove(u.get("LoginName").toLowerCase());
				groupUsers.values().forEach(ids -> ids.remove(u.get("ID")));
				grants.remove(u.get("ID"));
				return "";
			}
			case "GetUserInfo":
				return principals(method, "User", List.of(find(users, "User", text(call, "userLoginName")))).replace("<Users>", "").replace("</Users>", "");
			case "GetRoleInfo":
				return principals(method, "Role", List.of(find(roles, "Role", text(call, "roleName")))).replace("<Roles>", "").replace("</Roles>", "");
			default:
				throw new IllegalArgumentException("The method " + method + " is not supported by this stand-in.");
		}
	}

	// SPBasePermissions: the names of a mask's bits (FullMask for all of them)
	static final String[] PERMISSIONS = {"ViewListItems:0", "AddListItems:1", "EditListItems:2", "DeleteListItems:3", "ApproveItems:4", "OpenItems:5", "ViewVersions:6", "DeleteVersions:7", "CancelCheckout:8",
			"ManagePersonalViews:9", "ManageLists:11", "ViewFormPages:12", "AnonymousSearchAccessList:13", "Open:16", "ViewPages:17", "AddAndCustomizePages:18", "ApplyThemeAndBorder:19", "ApplyStyleSheets:20",
			"ViewUsageData:21", "CreateSSCSite:22", "ManageSubwebs:23", "CreateGroups:24", "ManagePermissions:25", "BrowseDirectories:26", "BrowseUserInfo:27", "AddDelPrivateWebParts:28",
			"UpdatePersonalWebParts:29", "ManageWeb:30", "AnonymousSearchAccessWebLists:31", "UseClientIntegration:36", "UseRemoteAPIs:37", "ManageAlerts:38", "CreateAlerts:39", "EditMyUserInfo:40", "EnumeratePermissions:62"};

	static String permissionNames(String mask) {
		long m = Long.parseUnsignedLong(mask.isEmpty() ? "0" : mask);
		if (m == Long.MAX_VALUE || m == -1)
			return "FullMask";
		StringJoiner names = new StringJoiner(", ");
		for (String p : PERMISSIONS)
			if ((m & 1L << Integer.parseInt(p.split(":")[1])) != 0)
				names.add(p.split(":")[0]);
		return names.length() == 0 ? "EmptyMask" : names.toString();
	}

	static String listXml(SpList l, boolean withFields) {
		StringBuilder sb = new StringBuilder("<List ID=\"" + l.id + "\" Title=\"" + esc(l.title) + "\" BaseType=\"" + (l.template == 101 ? 1 : 0) + "\" BaseTemplate=\"" + l.template
				+ "\" DefaultViewUrl=\"/" + (l.template == 101 ? "" : "Lists/") + esc(l.title) + "/AllItems.aspx\" ItemCount=\"" + l.items.size() + "\"");
		if (!withFields)
			return sb.append("/>").toString();
		sb.append("><Fields>");
		for (Map.Entry<String, String> f : l.fields.entrySet())
			sb.append("<Field Name=\"").append(esc(f.getKey())).append("\" DisplayName=\"").append(esc(f.getKey().replace("_x0020_", " "))).append("\" StaticName=\"").append(esc(f.getKey()))
					.append("\" Type=\"").append(f.getValue()).append("\" ColName=\"").append(esc(f.getKey())).append("\" Required=\"").append(f.getKey().equals("Title") ? "TRUE" : "FALSE")
					.append("\" Hidden=\"FALSE\" ReadOnly=\"").append(readOnly(f.getKey()) ? "TRUE" : "FALSE").append("\"").append(f.getKey().equals("ID") ? " PrimaryKey=\"TRUE\"" : "")
					.append(" FromBaseType=\"").append(l.fields.keySet().stream().toList().indexOf(f.getKey()) < 4 ? "TRUE" : "FALSE").append("\"")
					.append(choices.containsKey(l.id + "/" + f.getKey()) ? "><CHOICES><CHOICE>" + String.join("</CHOICE><CHOICE>", choices.get(l.id + "/" + f.getKey()).stream().map(SharePointStub::esc).toList()) + "</CHOICE></CHOICES></Field>" : "/>");
		return sb.append("</Fields></List>").toString();
	}

	// the attachments of an item of the list (the item must exist)
	static Map<String, byte[]> attachments(SpList l, String itemId) {
		synchronized (l) {
			int id = Integer.parseInt(itemId.trim());
			if (!l.items.containsKey(id))
				throw new IllegalArgumentException("Item does not exist. It may have been deleted by another user.");
			return l.attachments.computeIfAbsent(id, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
		}
	}

	// UpdateList: the list's properties (Title, Description) and its newFields/updateFields/deleteFields, a Method result each
	static String updateList(SpList l, Element call) {
		StringBuilder sb = new StringBuilder("<Results>");
		for (String kind : new String[] {"NewFields", "UpdateFields", "DeleteFields"}) {
			Element fields = first(first(call, Character.toLowerCase(kind.charAt(0)) + kind.substring(1)), "Fields");
			if (fields == null)
				continue;
			sb.append("<").append(kind).append(">");
			for (Element m = first(fields, "Method"); m != null; m = next(m)) {
				Element f = first(m, "Field");
				String name = f.getAttribute("Name").replace(" ", "_x0020_"), error = null; // an internal name encodes spaces
				synchronized (l) {
					if (kind.equals("NewFields") == l.fields.containsKey(name))
						error = kind.equals("NewFields") ? "A duplicate field name \"" + name + "\" was found." : "Column '" + name + "' does not exist. It may have been deleted by another user.";
					else if (kind.equals("DeleteFields") && l.fields.keySet().stream().toList().indexOf(name) < 4)
						error = "The field " + name + " cannot be deleted.";
					else if (kind.equals("DeleteFields")) {
						l.fields.remove(name);
						for (Map<String, String> item : l.items.values())
							item.remove(name);
					} else
						l.fields.put(name, f.getAttribute("Type").isEmpty() ? l.fields.getOrDefault(name, "Text") : f.getAttribute("Type"));
				}
				sb.append("<Method ID=\"").append(esc(m.getAttribute("ID"))).append("\"><ErrorCode>").append(error == null ? "0x00000000" : "0x81020014").append("</ErrorCode>");
				if (error != null)
					sb.append("<ErrorText>").append(esc(error)).append("</ErrorText>");
				else if (!kind.equals("DeleteFields"))
					sb.append("<Field Name=\"").append(esc(name)).append("\" DisplayName=\"").append(esc(name.replace("_x0020_", " "))).append("\" StaticName=\"").append(esc(name)).append("\" Type=\"").append(l.fields.get(name)).append("\"/>");
				sb.append("</Method>");
			}
			sb.append("</").append(kind).append(">");
		}
		Element props = first(first(call, "listProperties"), "List");
		if (props != null && !props.getAttribute("Title").isEmpty() && !props.getAttribute("Title").equalsIgnoreCase(l.title)) {
			if (lists.containsKey(props.getAttribute("Title").toLowerCase()))
				throw new IllegalArgumentException("A list, survey, discussion board, or document library with the specified title already exists in this Web site.");
			lists.remove(l.title.toLowerCase());
			l.title = props.getAttribute("Title");
			lists.put(l.title.toLowerCase(), l);
		}
		return sb.append(listXml(l, false).replaceFirst("<List ", "<ListProperties ")).append("</Results>").toString();
	}

	static boolean readOnly(String field) {
		return field.equals("ID") || field.equals("Created") || field.equals("Modified") || field.equals("FileRef") || field.equals("FSObjType");
	}

	static String getListItems(SpList l, Element call) {
		Element query = first(first(first(call, "query"), "Query"), null);
		Element where = null, orderBy = null;
		for (Element e = query; e != null; e = next(e))
			if (e.getLocalName().equals("Where"))
				where = first(e, null);
			else if (e.getLocalName().equals("OrderBy"))
				orderBy = e;
		for (Element e = where != null || text(call, "viewName").isEmpty() ? null : first(viewQuery(l, text(call, "viewName")), null); e != null; e = next(e))
			if (e.getLocalName().equals("Where")) // the view's condition when the query gives none
				where = first(e, null);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> item : snapshot(l))
			if (where == null || caml(where, item, l))
				rows.add(item);
		Element options = first(first(call, "queryOptions"), "QueryOptions"), folder = first(options, "Folder"), scope = first(options, "ViewAttributes");
		if (folder != null && l.template == 101) { // the files and folders in a folder of the library (its URL, absolute or site-relative), all below it with ViewAttributes Scope="Recursive"
			String f = folder.getTextContent().trim(), in = (String) locate(f.matches("(?i)^(\\w+:/)?/.*") ? f : site + "/" + f)[1], root = site + "/" + l.title + "/";
			boolean recursive = scope != null && scope.getAttribute("Scope").startsWith("Recursive");
			rows.removeIf(i -> {
				String dir = i.get("FileRef") == null ? null : i.get("FileRef").substring(Math.min(root.length(), i.get("FileRef").length())).replaceFirst("/?[^/]*$", "");
				return dir == null || !dir.equals(in) && !(recursive && (in.isEmpty() || dir.startsWith(in + "/")));
			});
		}
		if (orderBy != null) {
			List<Comparator<Map<String, String>>> order = new ArrayList<>();
			for (Element f = first(orderBy, "FieldRef"); f != null; f = next(f)) {
				Comparator<Map<String, String>> c = comparator(l, f.getAttribute("Name"));
				order.add("FALSE".equalsIgnoreCase(f.getAttribute("Ascending")) ? c.reversed() : c);
			}
			rows.sort(order.stream().reduce(Comparator::thenComparing).orElse((a, b) -> 0));
		}
		Element paging = first(first(first(call, "queryOptions"), "QueryOptions"), "Paging");
		int after = paging == null ? 0 : Integer.parseInt(paging.getAttribute("ListItemCollectionPositionNext").replaceAll(".*p_ID=(\\d+).*", "$1"));
		int start = 0;
		while (after > 0 && start < rows.size() && Integer.parseInt(rows.get(start).get("ID")) != after)
			start++;
		if (after > 0)
			start++;
		String limit = text(call, "rowLimit");
		int count = Math.min(rows.size() - start, limit.isEmpty() ? 100 : Integer.parseInt(limit));
		StringBuilder sb = new StringBuilder("<listitems xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" xmlns:dt=\"uuid:C2F41010-65B3-11d1-A29F-00AA00C14882\" xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\"><rs:data ItemCount=\"" + Math.max(count, 0) + "\"");
		if (start + count < rows.size())
			sb.append(" ListItemCollectionPositionNext=\"Paged=TRUE&amp;p_ID=").append(rows.get(start + count - 1).get("ID")).append("\"");
		sb.append(">");
		for (int i = start; i < start + count; i++)
			sb.append(row(soapItem(l, rows.get(i))));
		return sb.append("</rs:data></listitems>").toString();
	}

	// the <Query> of a list's view by its Name (a GUID, with or without braces)
	static synchronized Element viewQuery(SpList l, String name) {
		Map<String, String> v = views.getOrDefault(l.id, List.of()).stream().filter(x -> x.get("Name").equalsIgnoreCase(name) || x.get("Name").equalsIgnoreCase("{" + name + "}"))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("The specified view is invalid."));
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(("<Query>" + v.get("Query") + "</Query>").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	static String row(Map<String, String> item) {
		StringBuilder sb = new StringBuilder("<z:row");
		for (Map.Entry<String, String> v : item.entrySet())
			if (v.getValue() != null)
				sb.append(" ows_").append(v.getKey().replace(" ", "_x0020_")).append("=\"").append(esc(v.getValue())).append("\"");
		return sb.append("/>").toString();
	}

	static boolean caml(Element e, Map<String, String> item, SpList l) {
		String op = e.getLocalName();
		if (op.equals("And") || op.equals("Or")) {
			Element a = first(e, null), b = next(a);
			return op.equals("And") ? caml(a, item, l) && caml(b, item, l) : caml(a, item, l) || caml(b, item, l);
		}
		String name = first(e, "FieldRef").getAttribute("Name"), v = item.get(name);
		Element value = first(e, "Value");
		String want = value == null ? null : value.getTextContent();
		switch (op) {
			case "IsNull": return v == null || v.isEmpty();
			case "IsNotNull": return v != null && !v.isEmpty();
			case "Contains": return v != null && v.toLowerCase().contains(want.toLowerCase());
			case "BeginsWith": return v != null && v.toLowerCase().startsWith(want.toLowerCase());
			case "In": {
				for (Element x = first(first(e, "Values"), "Value"); x != null; x = next(x))
					if (compare(l, name, v, x.getTextContent()) == 0)
						return true;
				return false;
			}
		}
		if (v == null)
			return false;
		int c = compare(l, name, v, want);
		switch (op) {
			case "Eq": return c == 0;
			case "Neq": return c != 0;
			case "Gt": return c > 0;
			case "Geq": return c >= 0;
			case "Lt": return c < 0;
			case "Leq": return c <= 0;
		}
		throw new IllegalArgumentException("One or more field types are not installed properly. Unsupported CAML element " + op + ".");
	}

	static String updateListItems(SpList l, Element updates) {
		Element batch = first(updates, "Batch");
		StringBuilder sb = new StringBuilder("<Results>");
		for (Element m = first(batch, "Method"); m != null; m = next(m)) {
			String cmd = m.getAttribute("Cmd"), error = null;
			Map<String, String> values = new LinkedHashMap<>();
			for (Element f = first(m, "Field"); f != null; f = next(f))
				values.put(f.getAttribute("Name"), f.getTextContent());
			Map<String, String> item = null;
			try {
				if (cmd.equalsIgnoreCase("Move")) { // the file or attachment at FileRef goes to MoveNewUrl
					move(values.get("FileRef"), values.get("MoveNewUrl"), false, false);
					syncFiles(l);
				} else
					item = write(l, cmd, values.get("ID"), values);
				if (cmd.equalsIgnoreCase("Delete") && l.template == 101 && values.get("FileRef") != null) // a library's item goes with its file
					document(values.get("FileRef"), "Delete", null, null, null);
			} catch (IllegalArgumentException e) {
				error = e.getMessage();
			}
			sb.append("<Result ID=\"").append(esc(m.getAttribute("ID"))).append(",").append(cmd).append("\"><ErrorCode>").append(error == null ? "0x00000000" : "0x81020016").append("</ErrorCode>");
			if (error != null)
				sb.append("<ErrorText>").append(esc(error)).append("</ErrorText>");
			else if (item != null)
				sb.append(row(item).replace("<z:row", "<z:row xmlns:z=\"#RowsetSchema\"")); // SharePoint declares z on the row here
			sb.append("</Result>");
			if (error != null && !"Continue".equalsIgnoreCase(batch.getAttribute("OnError")))
				break;
		}
		return sb.append("</Results>").toString();
	}

	// creates, updates or deletes an item; returns the item (null after a delete)
	static Map<String, String> write(SpList l, String cmd, String id, Map<String, String> values) {
		synchronized (l) {
			String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
			if (cmd.equalsIgnoreCase("New")) {
				Map<String, String> item = new LinkedHashMap<>();
				item.put("ID", String.valueOf(l.nextId));
				item.put("Created", now);
				put(l, item, values, now);
				l.items.put(l.nextId++, item);
				return version(l, item);
			}
			Map<String, String> item = id == null ? null : l.items.get(Integer.parseInt(id.trim()));
			if (item == null)
				throw new IllegalArgumentException("Item does not exist. It may have been deleted by another user.");
			if (cmd.equalsIgnoreCase("Delete")) {
				l.items.remove(Integer.parseInt(id.trim()));
				l.history.remove(Integer.parseInt(id.trim()));
				return null;
			}
			put(l, item, values, now);
			return version(l, item);
		}
	}

	// a new version of the item: a copy of its values
	static Map<String, String> version(SpList l, Map<String, String> item) {
		List<Map<String, String>> all = l.history.computeIfAbsent(Integer.parseInt(item.get("ID")), k -> new ArrayList<>());
		all.add(new LinkedHashMap<>(item));
		all.get(all.size() - 1).put("_UIVersionString", all.size() + ".0");
		return item;
	}

	static void put(SpList l, Map<String, String> item, Map<String, String> values, String now) {
		for (Map.Entry<String, String> v : values.entrySet()) {
			if (v.getKey().equals("ID") || v.getKey().equals("__metadata"))
				continue;
			if (!l.fields.containsKey(v.getKey()))
				throw new IllegalArgumentException("Column '" + v.getKey() + "' does not exist. It may have been deleted by another user.");
			if (!readOnly(v.getKey()) && (v.getValue() == null || v.getValue().isEmpty()))
				item.remove(v.getKey()); // a cleared field is left out, as SharePoint does
			else if (!readOnly(v.getKey()))
				item.put(v.getKey(), "DateTime".equals(l.fields.get(v.getKey())) ? dateTime(v.getValue()) : v.getValue());
		}
		item.put("Modified", now);
	}

	// a DateTime value as SharePoint keeps and returns it (yyyy-MM-ddTHH:mm:ssZ, UTC) from the ISO 8601 forms it takes
	static String dateTime(String v) {
		if (v == null || v.isEmpty())
			return v;
		try {
			TemporalAccessor t = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd[['T'][' ']HH:mm[:ss]").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().appendPattern("][XXX][XX]").toFormatter().parseBest(v, OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
			OffsetDateTime d = t instanceof OffsetDateTime ? (OffsetDateTime) t : (t instanceof LocalDate ? ((LocalDate) t).atStartOfDay() : (LocalDateTime) t).atOffset(ZoneOffset.UTC);
			return d.withOffsetSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Invalid date/time value. A date/time field contains invalid data.");
		}
	}

	static List<Map<String, String>> snapshot(SpList l) {
		synchronized (l) {
			syncFiles(l);
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> item : l.items.values())
				rows.add(new LinkedHashMap<>(item));
			return rows;
		}
	}

	static int compare(SpList l, String field, String a, String b) {
		String type = l.fields.getOrDefault(field, "Text");
		if (type.equals("Number") || type.equals("Counter") || type.equals("Integer") || type.equals("Currency"))
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		if (type.equals("Boolean"))
			return Boolean.compare(a.equals("1") || a.equalsIgnoreCase("true"), b.equals("1") || b.equalsIgnoreCase("true"));
		if (type.equals("DateTime"))
			return dateTime(a).compareTo(dateTime(b));
		return a.compareToIgnoreCase(b); // text compares without case, as SharePoint's collation does
	}

	static Comparator<Map<String, String>> comparator(SpList l, String field) {
		return (x, y) -> x.get(field) == null ? (y.get(field) == null ? 0 : -1) : y.get(field) == null ? 1 : compare(l, field, x.get(field), y.get(field));
	}

	// ---- REST ----

	static void rest(HttpExchange ex, String api, String path, Map<String, String> q, byte[] body) throws IOException {
		String method = ex.getRequestHeaders().getFirst("X-HTTP-Method");
		method = method != null ? method.toUpperCase() : ex.getRequestMethod();
		boolean json = String.valueOf(ex.getRequestHeaders().getFirst("Accept")).contains("json");
		site = api.replaceFirst("^\\w+://[^/]+", "").replaceAll("/_api$", "");
		Matcher m;
		for (Map.Entry<String, String> a : q.entrySet()) // parameter aliases: f(decodedurl=@a1)?@a1='...'
			if (a.getKey().startsWith("@"))
				path = path.replaceAll(Pattern.quote(a.getKey()) + "(?=[,)])", Matcher.quoteReplacement(a.getValue()));
		if (path.toLowerCase().startsWith("/lists"))
			path = "/web" + path; // _api/lists is _api/web/lists
		if ((m = Pattern.compile("(?i)/web/lists\\(guid'(.*?)'\\)(/.*)?").matcher(path)).matches())
			path = "/web/lists/getbytitle('" + list(m.group(1)).title.replace("'", "''") + "')" + (m.group(2) == null ? "" : m.group(2));
		if (path.equals("/$metadata")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\"><edmx:DataServices><Schema Namespace=\"SP.Data\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">");
			for (SpList l : new ArrayList<>(lists.values())) {
				sb.append("<EntityType Name=\"").append(l.entityType.substring(8)).append("\"><Key><PropertyRef Name=\"ID\"/></Key>");
				for (Map.Entry<String, String> f : l.fields.entrySet())
					sb.append("<Property Name=\"").append(f.getKey()).append("\" Type=\"Edm.").append(Map.of("Counter", "Int32", "Integer", "Int32", "Number", "Double", "Currency", "Double", "DateTime", "DateTime", "Boolean", "Boolean").getOrDefault(f.getValue(), "String")).append("\"/>");
				sb.append("</EntityType>");
			}
			send(ex, 200, "application/xml;charset=utf-8", sb.append("</Schema></edmx:DataServices></edmx:Edmx>").toString());
		} else if (path.equalsIgnoreCase("/search/query") && method.equals("GET") && String.valueOf(q.get("querytext")).contains("contentclass:")) { // search of sites: the site and its subsite (contentclass STS_Site, STS_Web) after indexdocid>n
			String root = "http://" + ex.getRequestHeaders().getFirst("Host") + site, text = String.valueOf(q.get("querytext"));
			int after = text.matches(".*indexdocid>\\d+.*") ? Integer.parseInt(text.replaceAll(".*indexdocid>(\\d+).*", "$1")) : 0;
			String[][] found = {{"1", "Site", root, "STS_Site"}, {"2", "Team Site", root + "/team", "STS_Web"}};
			StringBuilder rows = new StringBuilder();
			int count = 0;
			for (String[] f : found)
				if (Integer.parseInt(f[0]) > after && text.contains("contentclass:" + f[3]) && count++ < Integer.parseInt(q.getOrDefault("rowlimit", "500"))) {
					rows.append("<d:element m:type=\"SP.SimpleDataRow\"><d:Cells>");
					String[] cells = {"DocId", f[0], "Title", f[1], "Path", f[2], "SPSiteURL", root, "contentclass", f[3], "WebTemplate", "STS"};
					for (int i = 0; i < cells.length; i += 2)
						rows.append("<d:element m:type=\"SP.KeyValue\"><d:Key>").append(cells[i]).append("</d:Key><d:Value>").append(esc(cells[i + 1])).append("</d:Value><d:ValueType>Edm.String</d:ValueType></d:element>");
					rows.append("</d:Cells></d:element>");
				}
			send(ex, 200, "application/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:query xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
					+ "<d:PrimaryQueryResult><d:RelevantResults><d:RowCount m:type=\"Edm.Int32\">" + count + "</d:RowCount><d:Table><d:Rows>" + rows + "</d:Rows></d:Table></d:RelevantResults></d:PrimaryQueryResult></d:query>");
		} else if (path.equalsIgnoreCase("/web") && method.equals("GET")) { // the site (SP.Web): its title and URLs
			Map<String, String> web = new LinkedHashMap<>();
			web.put("Title", "Site");
			web.put("Url", api.replaceAll("/_api$", ""));
			web.put("ServerRelativeUrl", site);
			entity(ex, 200, web, "SP.Web");
		} else if (path.equalsIgnoreCase("/contextinfo")) {
			send(ex, 200, "application/json", "{\"d\":{\"GetContextWebInformation\":{\"FormDigestValue\":\"0x" + UUID.randomUUID().toString().replace("-", "") + ",01 Jan 2026 00:00:00 -0000\",\"FormDigestTimeoutSeconds\":1800}}}");
		} else if (path.equalsIgnoreCase("/web/lists") && method.equals("GET")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (SpList l : new ArrayList<>(lists.values()))
				rows.add(listEntity(api, l));
			feed(ex, json, rows, q, null, "SP.List");
		} else if (path.equalsIgnoreCase("/web/lists") && method.equals("POST")) {
			Map<String, String> v = parseJson(new String(body, StandardCharsets.UTF_8));
			if (lists.containsKey(String.valueOf(v.get("Title")).toLowerCase()))
				throw new IllegalArgumentException("A list, survey, discussion board, or document library with the specified title already exists in this Web site.");
			entity(ex, 201, listEntity(api, createList(v.get("Title"), Integer.parseInt(v.getOrDefault("BaseTemplate", "100")))), "SP.List");
		} else if ((m = Pattern.compile("(?i)/web/lists/getbytitle\\('(.*?)'\\)(/.*)?").matcher(path)).matches()) {
			SpList l = list(m.group(1).replace("''", "'"));
			String rest = m.group(2) == null ? "" : m.group(2);
			Matcher item = Pattern.compile("(?i)/items(?:\\((\\d+)\\))?").matcher(rest);
			if (rest.isEmpty() && method.equals("DELETE")) {
				lists.remove(l.title.toLowerCase());
				send(ex, 200, "application/json", "");
			} else if (rest.isEmpty())
				entity(ex, 200, listEntity(api, l), "SP.List");
			else if (rest.equalsIgnoreCase("/fields") && method.equals("POST")) {
				Map<String, String> v = parseJson(new String(body, StandardCharsets.UTF_8));
				String name = String.valueOf(v.get("Title")).replace(" ", "_x0020_"), type = FIELD_TYPES.getOrDefault(v.getOrDefault("FieldTypeKind", "2"), "Text"); // the internal name encodes spaces
				if (l.fields.containsKey(name))
					throw new IllegalArgumentException("A duplicate field name \"" + name + "\" was found.");
				l.fields.put(name, type);
				Map<String, String> r = new LinkedHashMap<>();
				r.put("Title", String.valueOf(v.get("Title")));
				r.put("InternalName", name);
				r.put("TypeAsString", type);
				r.put("FieldTypeKind", v.getOrDefault("FieldTypeKind", "2"));
				r.put("Required", String.valueOf("true".equalsIgnoreCase(v.get("Required"))));
				entity(ex, 201, r, "SP.Field");
			} else if ((m = Pattern.compile("(?i)/fields/getby(?:title|internalnameortitle)\\('(.*?)'\\)").matcher(rest)).matches() && method.equals("DELETE")) {
				String name = m.group(1).replace("''", "'").replace(" ", "_x0020_");
				if (!l.fields.containsKey(name) || l.fields.keySet().stream().toList().indexOf(name) < 4)
					throw new IllegalArgumentException(l.fields.containsKey(name) ? "You cannot delete this column." : "Column '" + name + "' does not exist. It may have been deleted by another user.");
				synchronized (l) {
					l.fields.remove(name);
					l.items.values().forEach(i -> i.remove(name));
				}
				send(ex, 200, "application/json", "");
			} else if (rest.equalsIgnoreCase("/fields")) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map.Entry<String, String> f : l.fields.entrySet()) {
					Map<String, String> r = new LinkedHashMap<>();
					r.put("Title", f.getKey().replace("_x0020_", " "));
					r.put("InternalName", f.getKey());
					r.put("EntityPropertyName", f.getKey());
					r.put("TypeAsString", f.getValue());
					r.put("Hidden", "false");
					r.put("ReadOnlyField", String.valueOf(readOnly(f.getKey())));
					r.put("Required", String.valueOf(f.getKey().equals("Title")));
					if (choices.containsKey(l.id + "/" + f.getKey())) // SP.FieldChoice: Choices, a Collection(Edm.String)
						r.put("Choices", "\u0000" + String.join("\u0000", choices.get(l.id + "/" + f.getKey())));
					rows.add(r);
				}
				feed(ex, json, rows, q, null, "SP.Field");
			} else if (item.matches() && item.group(1) == null && method.equals("GET"))
				items(ex, json, api, l, q);
			else if (item.matches() && item.group(1) == null && method.equals("POST"))
				entity(ex, 201, write(l, "New", null, parseJson(itemBody(l, body))), l.entityType);
			else if (item.matches() && method.equals("GET")) {
				Map<String, String> r = l.items.get(Integer.parseInt(item.group(1)));
				if (r == null)
					throw new IllegalArgumentException("Item does not exist. It may have been deleted by another user.");
				entity(ex, 200, r, l.entityType);
			} else if (item.matches() && (method.equals("MERGE") || method.equals("DELETE"))) {
				write(l, method.equals("MERGE") ? "Update" : "Delete", item.group(1), method.equals("MERGE") ? parseJson(itemBody(l, body)) : Map.of());
				send(ex, 204, "application/json", "");
			} else if ((m = Pattern.compile("(?i)/items\\((\\d+)\\)/addthumbnailfielddata\\(imagename='(.*?)',\\s*fieldinternalname='(.*?)'\\)").matcher(rest)).matches() && method.equals("POST")) {
				String name = m.group(2).replace("''", "'"), field = m.group(3).replace("''", "'"), folder = "Lists/" + l.id.substring(1, l.id.length() - 1);
				if (!"Thumbnail".equalsIgnoreCase(l.fields.get(field))) // the image goes to Site Assets/Lists/{list id}/, the item's Thumbnail column holds its URL
					throw new IllegalArgumentException("Column '" + field + "' is not an image column of the list.");
				SpList assets = lists.containsKey("site assets") ? lists.get("site assets") : createList("Site Assets", 101);
				assets.folders.addAll(List.of("Lists", folder));
				assets.files.put(folder + "/" + name, body);
				String value = "{\"fileName\":\"" + name + "\",\"serverRelativeUrl\":\"" + site + "/Site Assets/" + folder + "/" + name + "\"}";
				write(l, "Update", m.group(1), Map.of(field, value));
				send(ex, 200, "application/json;odata=verbose;charset=utf-8", "{\"d\":{\"AddThumbnailFieldData\":\"" + value.replace("\"", "\\\"") + "\"}}");
			} else if ((m = Pattern.compile("(?i)/rootfolder/files/addusingpath\\(decodedurl='(.*?)'.*").matcher(rest)).matches()) {
				l.files.put(m.group(1), body);
				Map<String, String> f = new LinkedHashMap<>();
				f.put("Name", m.group(1));
				f.put("Length", String.valueOf(body.length));
				entity(ex, 200, f, "SP.File");
			} else if ((m = Pattern.compile("(?i)/items\\('?(\\d+)'?\\)/attachmentfiles(?:/add\\(filename='(.*)'\\)|\\('(.*)'\\)(/\\$value)?)?").matcher(rest)).matches()) {
				Map<String, byte[]> files = attachments(l, m.group(1));
				String name = String.valueOf(m.group(2) != null ? m.group(2) : m.group(3)).replace("''", "'"), dir = api.replaceFirst("^\\w+://[^/]+", "").replaceAll("/_api$", "") + "/Lists/" + l.title + "/Attachments/" + m.group(1) + "/";
				if (m.group(2) != null && method.equals("POST")) {
					if (files.putIfAbsent(name, body) != null)
						throw new IllegalArgumentException("The specified name is already in use.");
					entity(ex, 200, Map.of("FileName", name, "ServerRelativeUrl", dir + name), "SP.Attachment");
				} else if (m.group(3) == null && method.equals("GET")) {
					List<Map<String, String>> rows = new ArrayList<>();
					for (String n : new ArrayList<>(files.keySet()))
						rows.add(new LinkedHashMap<>(Map.of("FileName", n, "ServerRelativeUrl", dir + n)));
					feed(ex, json, rows, q, null, "SP.Attachment");
				} else if (m.group(3) != null && !files.containsKey(name))
					throw new IllegalArgumentException("File Not Found.");
				else if (m.group(3) != null && m.group(4) == null && method.equals("DELETE")) {
					files.remove(name);
					send(ex, 200, "application/json", "");
				} else if (m.group(4) != null && method.equals("PUT")) {
					files.put(name, body);
					send(ex, 204, "application/json", "");
				} else if (m.group(4) != null && method.equals("GET"))
					bytes(ex, files.get(name));
				else if (m.group(3) != null && method.equals("GET"))
					entity(ex, 200, Map.of("FileName", name, "ServerRelativeUrl", dir + name), "SP.Attachment");
				else
					throw new IllegalArgumentException("The type SP.Attachment does not support HTTP " + method + " method.");
			} else if ((m = Pattern.compile("(?i)(?:/items\\('?(\\d+)'?\\))?/(breakroleinheritance\\(copyroleassignments=(true|false)\\b.*|roleassignments/(add|remove)roleassignment\\(principalid=(\\d+),roledefid=(\\d+)\\)"
					+ "|roleassignments/getbyprincipalid\\('?(\\d+)'?\\)/roledefinitionbindings|getusereffectivepermissions\\('(.*)'\\)|(roleassignments)|roleassignments/getbyprincipalid\\('?(\\d+)'?\\)/member)").matcher(rest)).matches())
				security(ex, l, m, method);
			else
				throw new IllegalArgumentException("The resource " + rest + " does not exist in this stand-in.");
		} else if (path.equalsIgnoreCase("/web/sitegroups") && method.equals("GET")) { // the UserGroup.asmx groups as SP.Group
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> g : new ArrayList<>(groups.values())) {
				Map<String, String> r = new LinkedHashMap<>();
				String owner = Stream.concat(new ArrayList<>(users.values()).stream(), new ArrayList<>(groups.values()).stream()).filter(p -> p.get("ID").equals(g.get("OwnerID"))).map(p -> p.get("Name")).findFirst().orElse(null);
				String[] v = {"__id", api + "/Web/SiteGroups/GetById(" + g.get("ID") + ")", "Id", g.get("ID"), "IsHiddenInUI", "false", "LoginName", g.get("Name"), "Title", g.get("Name"), "PrincipalType", "8",
						"AllowMembersEditMembership", "false", "AllowRequestToJoinLeave", "false", "AutoAcceptRequestToJoinLeave", "false", "Description", g.get("Description"), "OnlyAllowMembersViewMembership", "true", "OwnerTitle", owner};
				for (int i = 0; i < v.length; i += 2)
					r.put(v[i], v[i + 1]);
				rows.add(r);
			}
			feed(ex, json, rows, q, null, "SP.Group");
		} else if ((m = Pattern.compile("(?i)/web/sitegroups/getbyname\\('(.*?)'\\)/(id|users|users/removebyloginname\\('(.*)'\\))").matcher(path)).matches())
			siteGroup(ex, find(groups, "Group", m.group(1).replace("''", "'")), m.group(2), m.group(3) == null ? null : m.group(3).replace("''", "'"), method, body, json, q);
		else if ((m = Pattern.compile("(?i)/web/getfilebyserverrelative(?:path\\(decodedurl=|url\\()'(.*?)'\\)/(checkout|checkin|undocheckout|copyto|moveto)\\((.*)\\)").matcher(path)).matches() && method.equals("POST"))
			fileAction(ex, m.group(1).replace("''", "'"), m.group(2), m.group(3), user(ex));
		else if ((m = Pattern.compile("(?i)/web/getfilebyserverrelative(?:path\\(decodedurl=|url\\()'(.*?)'\\)/(startupload|continueupload|finishupload)\\(uploadid=guid'(.*?)'(?:,\\s*fileoffset=(\\d+))?\\)").matcher(path)).matches() && method.equals("POST"))
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", "{\"d\":{\"" + m.group(2) + "\":\"" + upload(m.group(1).replace("''", "'"), m.group(2), m.group(3), m.group(4), body) + "\"}}");
		else if ((m = Pattern.compile("(?i)/web/getfile(byserverrelativepath\\(decodedurl=|byid\\(guid)'(.*?)'\\)/listitemallfields").matcher(path)).matches() && method.equals("GET")) {
			Object[] f = m.group(1).toLowerCase().startsWith("byid") ? fileById(m.group(2)) : locate(m.group(2).replace("''", "'")); // a file's item: UniqueId, its library's label
			SpList l = (SpList) f[0];
			if (!l.files.containsKey(f[1]))
				throw new IllegalArgumentException("File Not Found.");
			send(ex, 200, "application/json;odata=nometadata;charset=utf-8", "{\"UniqueId\":\"" + uniqueId(site + "/" + l.title + "/" + f[1]) + "\",\"OData__DisplayName\":" + (l.label == null ? "null" : "\"" + l.label + "\"") + "}");
		} else if (path.equalsIgnoreCase("/search/query") && method.equals("GET")) { // querytext='UniqueId:{id}': the file's row with its label's ID
			SpList l = (SpList) fileById(q.getOrDefault("querytext", "").replaceAll("^'|'$", "").replaceFirst("(?i)^UniqueId:", ""))[0];
			send(ex, 200, "application/json;odata=nometadata;charset=utf-8", "{\"PrimaryQueryResult\":{\"RelevantResults\":{\"RowCount\":1,\"Table\":{\"Rows\":[{\"Cells\":[{\"Key\":\"InformationProtectionLabelId\",\"Value\":"
					+ (l.label == null ? "null" : "\"" + UUID.nameUUIDFromBytes(l.label.getBytes(StandardCharsets.UTF_8)) + "\"") + ",\"ValueType\":\"Edm.String\"}]}]}}}}");
		} else if (path.equalsIgnoreCase("/web/currentuser")) {
			String login = user(ex).substring(7);
			Map<String, String> u = new LinkedHashMap<>();
			String[] v = {"Id", "1", "LoginName", "i:0#.w|" + login, "Title", login, "Email", login.contains("@") ? login : "", "IsSiteAdmin", "true", "PrincipalType", "1"};
			for (int i = 0; i < v.length; i += 2)
				u.put(v[i], v[i + 1]);
			entity(ex, 200, u, "SP.User");
		} else if ((m = Pattern.compile("(?i)/web/folders/add(?:usingpath)?\\((?:decodedurl=)?'(.*?)'.*").matcher(path)).matches() && method.equals("POST")) {
			Object[] f = locate(m.group(1));
			SpList l = (SpList) f[0];
			String folder = (String) f[1];
			if (l.folders.contains(folder) || l.files.containsKey(folder))
				throw new IllegalArgumentException("A file or folder with the name " + m.group(1) + " already exists.");
			if (folder.contains("/") && !l.folders.contains(folder.substring(0, folder.lastIndexOf('/'))))
				throw new IllegalArgumentException("File Not Found.");
			l.folders.add(folder);
			entity(ex, 200, fileEntity(m.group(1), null), "SP.Folder");
		} else if ((m = Pattern.compile("(?i)/web/getfolderbyserverrelative(?:path\\(decodedurl=|url\\()'(.*?)'\\)/files/add(?:usingpath)?\\((?:decodedurl|url)='(.*?)'(?:,\\s*overwrite=(\\w+))?.*").matcher(path)).matches() && method.equals("POST")) {
			Object[] f = locate(m.group(1));
			SpList l = (SpList) f[0];
			String name = (f[1].equals("") ? "" : f[1] + "/") + m.group(2).replace("''", "'");
			if (!f[1].equals("") && !l.folders.contains(f[1]))
				throw new IllegalArgumentException("File Not Found.");
			if (l.files.containsKey(name) && !"true".equalsIgnoreCase(m.group(3)))
				throw new IllegalArgumentException("A file with the name " + m.group(1) + "/" + name + " already exists.");
			l.files.put(name, body);
			entity(ex, 200, fileEntity(m.group(1).replaceAll("/+$", "") + "/" + m.group(2), body), "SP.File");
		} else if ((m = Pattern.compile("(?i)/web/getfilebyserverrelative(?:path\\(decodedurl=|url\\()'(.*?)'\\)(/\\$value|/recycle\\(\\))?").matcher(path)).matches()) {
			Object[] f = locate(m.group(1).replace("''", "'"));
			byte[] data = ((SpList) f[0]).files.get(f[1]);
			if (data == null)
				throw new IllegalArgumentException("File Not Found.");
			if (m.group(2) != null && m.group(2).equalsIgnoreCase("/recycle()") || method.equals("DELETE")) {
				((SpList) f[0]).files.remove(f[1]);
				send(ex, 200, "application/json", m.group(2) == null ? "" : "{\"d\":{\"Recycle\":\"" + UUID.randomUUID() + "\"}}");
				return;
			}
			if (m.group(2) == null) {
				entity(ex, 200, fileEntity(m.group(1), data), "SP.File");
				return;
			}
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			ex.getResponseBody().write(data);
			ex.close();
		} else if ((m = Pattern.compile("(?i)/web/getlist\\('(.*?)'\\)/renderlistdataasstream").matcher(path)).matches() && method.equals("POST"))
			renderListData(ex, (SpList) locate(m.group(1).replace("''", "'"))[0], parseJson(new String(body, StandardCharsets.UTF_8).replaceFirst("^\\s*\\{\\s*\"parameters\"\\s*:", "")), q);
		else if (path.equalsIgnoreCase("/site/createcopyjobs") && method.equals("POST"))
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", copyJobs(new String(body, StandardCharsets.UTF_8)));
		else if (path.equalsIgnoreCase("/site/getcopyjobprogress") && method.equals("POST"))
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", copyJobProgress(new String(body, StandardCharsets.UTF_8)));
		else
			throw new IllegalArgumentException("The resource " + path + " does not exist in this stand-in.");
	}

	// the login of the request's user: the Basic user or the token's sub, as a claims login
	static String user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return "i:0#.w|" + (auth.startsWith("Basic ") ? credentials.split(":")[0]
				: new String(Base64.getUrlDecoder().decode(auth.substring(7).split("\\.")[1]), StandardCharsets.UTF_8).replaceAll(".*\"sub\"\\s*:\\s*\"(.*?)\".*", "$1"));
	}

	// SiteGroups/GetByName('G'): /Id, GET /users, POST /users (adds the LoginName, new users join the site), /users/RemoveByLoginName('login')
	static synchronized void siteGroup(HttpExchange ex, Map<String, String> group, String part, String login, String method, byte[] body, boolean json, Map<String, String> q) throws IOException {
		Set<String> ids = groupUsers.get(group.get("ID"));
		if (part.equalsIgnoreCase("id") && json)
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", "{\"d\":{\"Id\":" + group.get("ID") + "}}");
		else if (part.equalsIgnoreCase("id")) // a property alone in Atom: its element
			send(ex, 200, "application/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:Id xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:type=\"Edm.Int32\">" + group.get("ID") + "</d:Id>");
		else if (login != null && !method.equals("GET")) {
			ids.remove(find(users, "User", login).get("ID"));
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", "{\"d\":{\"RemoveByLoginName\":null}}");
		} else if (method.equals("POST")) {
			login = String.valueOf(parseJson(new String(body, StandardCharsets.UTF_8)).get("LoginName"));
			Map<String, String> u = users.get(login.toLowerCase());
			if (u == null)
				u = principal(users, "User", login.substring(login.lastIndexOf('|') + 1), "LoginName", login, "Email", "", "Notes", "", "IsSiteAdmin", "False");
			ids.add(u.get("ID"));
			entity(ex, 201, userEntity(u), "SP.User");
		} else {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> u : users.values())
				if (ids.contains(u.get("ID")))
					rows.add(userEntity(u));
			feed(ex, json, rows, q, null, "SP.User");
		}
	}

	static Map<String, String> userEntity(Map<String, String> u) {
		Map<String, String> r = new LinkedHashMap<>();
		String[] v = {"Id", u.get("ID"), "LoginName", u.get("LoginName"), "Title", u.get("Name"), "Email", u.get("Email"), "IsSiteAdmin", u.get("IsSiteAdmin").toLowerCase(), "PrincipalType", "1"};
		for (int i = 0; i < v.length; i += 2)
			r.put(v[i], v[i + 1]);
		return r;
	}

	static final Map<String, java.io.ByteArrayOutputStream> uploads = new HashMap<>(); // upload id -> the bytes sent so far

	// a chunked upload to a file (added empty first): StartUpload(uploadId) with the first chunk, ContinueUpload(uploadId, fileOffset) and
	// FinishUpload(uploadId, fileOffset) with the next ones (fileOffset: the bytes sent before); FinishUpload writes the file. The bytes sent so far.
	static synchronized long upload(String serverPath, String stage, String id, String offset, byte[] data) throws IOException {
		Object[] f = locate(serverPath);
		SpList l = (SpList) f[0];
		if (!l.files.containsKey(f[1]))
			throw new IllegalArgumentException("File Not Found.");
		if (stage.equalsIgnoreCase("StartUpload"))
			uploads.put(id, new java.io.ByteArrayOutputStream());
		java.io.ByteArrayOutputStream sent = uploads.get(id);
		if (sent == null || !stage.equalsIgnoreCase("StartUpload") && Long.parseLong(offset) != sent.size())
			throw new IllegalArgumentException("The upload " + id + " does not continue at offset " + offset + ".");
		sent.write(data);
		if (stage.equalsIgnoreCase("FinishUpload"))
			l.files.put((String) f[1], uploads.remove(id).toByteArray());
		return sent.size();
	}

	static final Set<String> digests = Collections.synchronizedSet(new HashSet<>()); // the form digests given (sites.asmx), which CSOM requests must carry

	// CSOM POST {site}/_vti_bin/client.svc/ProcessQuery of a chunked upload: a multipart/related body of the request XML and the chunk, each
	// part with its Content-ID and Content-Length; StartUpload (the file added empty by GetFolderByServerRelativeUrl/Files/AddUsingPath),
	// ContinueUpload or FinishUpload of GetFileByServerRelativeUrl; errors in the first object's ErrorInfo
	static void processQuery(HttpExchange ex, byte[] body) throws Exception {
		String error = null, text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
		long size = 0;
		try {
			if (!digests.contains(ex.getRequestHeaders().getFirst("X-RequestDigest")))
				throw new IllegalArgumentException("The security validation for this page is invalid and might be corrupted.");
			Map<String, byte[]> parts = new LinkedHashMap<>(); // Content-ID -> content
			for (int pos = text.indexOf(boundary); pos >= 0 && !text.startsWith("--", pos + boundary.length()); pos = text.indexOf(boundary, pos)) {
				int head = text.indexOf("\r\n\r\n", pos), length = Integer.parseInt(text.substring(pos, head).replaceAll("(?is).*Content-Length: *(\\d+).*", "$1"));
				parts.put(text.substring(pos, head).replaceAll("(?is).*Content-ID: *<([^>]*)>.*", "$1"), Arrays.copyOfRange(body, head + 4, head + 4 + length));
				pos = head + 4 + length;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element request = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(parts.values().iterator().next())).getDocumentElement();
			Map<String, Element> methods = new HashMap<>();
			for (Element m : all(request, "Method"))
				methods.put(m.getAttribute("Name"), m);
			Element upload = Stream.of("StartUpload", "ContinueUpload", "FinishUpload").map(methods::get).filter(Objects::nonNull).findFirst().orElseThrow(() -> new IllegalArgumentException("No upload in the request."));
			List<Element> params = all(upload, "Parameter");
			String file, id = params.get(0).getTextContent().replaceAll("[{}]", "");
			if (upload.getAttribute("Name").equals("StartUpload")) { // the file is added (empty) in the folder first
				file = all(methods.get("GetFolderByServerRelativeUrl"), "Parameter").get(0).getTextContent().replaceAll("/+$", "") + "/" + all(methods.get("AddUsingPath"), "Property").get(0).getTextContent();
				Object[] f = locate(file);
				if (String.valueOf(f[1]).contains("/") && !((SpList) f[0]).folders.contains(String.valueOf(f[1]).replaceFirst("/[^/]*$", "")))
					throw new IllegalArgumentException("File Not Found.");
				((SpList) f[0]).files.put((String) f[1], new byte[0]);
			} else
				file = all(methods.get("GetFileByServerRelativeUrl"), "Parameter").get(0).getTextContent();
			String cid = all(params.get(params.size() - 1), "Include").get(0).getAttribute("href").replaceFirst("^cid:", "");
			size = upload(file, upload.getAttribute("Name"), id, params.size() > 2 ? params.get(1).getTextContent() : "0", parts.getOrDefault(cid, new byte[0]));
		} catch (IllegalArgumentException e) {
			error = e.getMessage();
		}
		send(ex, 200, "application/json; charset=utf-8", "[{\"SchemaVersion\":\"15.0.0.0\",\"LibraryVersion\":\"16.0.0.0\",\"ErrorInfo\":"
				+ (error == null ? "null" : "{\"ErrorMessage\":\"" + error.replace("\"", "\\\"") + "\",\"ErrorValue\":null,\"ErrorCode\":-2147024809,\"ErrorTypeName\":\"System.ArgumentException\"}")
				+ ",\"TraceCorrelationId\":\"" + UUID.randomUUID() + "\"}" + (error == null ? "," + size : "") + "]");
	}

	// CheckOut(), CheckIn(comment,checkintype), UndoCheckOut(), CopyTo(strnewurl,boverwrite), MoveTo(newurl,flags: 1 overwrites) of a library's file
	static void fileAction(HttpExchange ex, String serverPath, String action, String argText, String user) throws IOException {
		Map<String, String> args = new HashMap<>();
		Matcher a = Pattern.compile("(\\w+)\\s*=\\s*('(?:[^']|'')*'|[^,]*)").matcher(argText);
		while (a.find())
			args.put(a.group(1).toLowerCase(), ODataFilter.literal(a.group(2).trim()));
		for (String n : new String[] {"CheckOut", "CheckIn", "UndoCheckOut", "CopyTo", "MoveTo"})
			action = n.equalsIgnoreCase(action) ? n : action;
		if (action.equals("CopyTo") || action.equals("MoveTo")) // a library's file or an item's attachment
			move(serverPath, args.get(action.equals("CopyTo") ? "strnewurl" : "newurl"), action.equals("CopyTo"),
					action.equals("CopyTo") ? "true".equalsIgnoreCase(args.get("boverwrite")) : (Integer.parseInt(args.getOrDefault("flags", "0")) & 1) == 1);
		else {
			Object[] f = locate(serverPath);
			SpList l = (SpList) f[0];
			String name = (String) f[1];
			synchronized (l) {
				String owner = l.checkedOut.get(name);
				if (!l.files.containsKey(name))
					throw new IllegalArgumentException("File Not Found.");
				if (owner != null && (!owner.equals(user) || action.equals("CheckOut")))
					throw new IllegalArgumentException("The file \"" + serverPath + "\" is checked out for editing by " + owner + ".");
				if (owner == null && (action.equals("CheckIn") || action.equals("UndoCheckOut")))
					throw new IllegalArgumentException("The file \"" + serverPath + "\" is not checked out.");
				if (action.equals("CheckOut"))
					l.checkedOut.put(name, user);
				else
					l.checkedOut.remove(name);
			}
		}
		send(ex, 200, "application/json;odata=verbose;charset=utf-8", "{\"d\":{\"" + action + "\":null}}");
	}

	// BreakRoleInheritance(copyRoleAssignments), RoleAssignments/AddRoleAssignment|RemoveRoleAssignment(principalid,roledefid),
	// RoleAssignments/GetByPrincipalId(n)/RoleDefinitionBindings and GetUserEffectivePermissions('login') of a list or an item
	// (the web's assignments are its groups' grants; the site admin has full control)
	static synchronized void security(HttpExchange ex, SpList l, Matcher m, String method) throws IOException {
		String key = m.group(1) == null ? "" : m.group(1), type = "application/json;odata=verbose;charset=utf-8";
		if (!key.isEmpty() && !l.items.containsKey(Integer.parseInt(key)))
			throw new IllegalArgumentException("Item does not exist. It may have been deleted by another user.");
		synchronized (l) {
			Set<String> assigned = l.assignments.containsKey(key) ? l.assignments.get(key) : l.assignments.get("");
			if (assigned == null) {
				assigned = new TreeSet<>();
				for (Map.Entry<String, Set<String>> g : grants.entrySet())
					for (String r : g.getValue())
						assigned.add(g.getKey() + ":" + find(roles, "Role", r).get("ID"));
			}
			if (m.group(3) != null && method.equals("POST")) {
				if (!l.assignments.containsKey(key))
					l.assignments.put(key, "true".equalsIgnoreCase(m.group(3)) ? new TreeSet<>(assigned) : new TreeSet<>());
				send(ex, 200, type, "{\"d\":{\"BreakRoleInheritance\":null}}");
			} else if (m.group(4) != null && method.equals("POST")) {
				if (!l.assignments.containsKey(key))
					throw new IllegalArgumentException("This operation is not allowed on an object that inherits permissions.");
				if (Stream.concat(users.values().stream(), groups.values().stream()).noneMatch(p -> p.get("ID").equals(m.group(5))))
					throw new IllegalArgumentException("Can not find the principal with id: " + m.group(5) + ".");
				if (roles.values().stream().noneMatch(r -> r.get("ID").equals(m.group(6))))
					throw new IllegalArgumentException("Value does not fall within the expected range.");
				if (m.group(4).equalsIgnoreCase("add"))
					l.assignments.get(key).add(m.group(5) + ":" + m.group(6));
				else
					l.assignments.get(key).remove(m.group(5) + ":" + m.group(6));
				send(ex, 200, type, "{\"d\":{\"" + (m.group(4).equalsIgnoreCase("add") ? "Add" : "Remove") + "RoleAssignment\":null}}");
			} else if (m.group(7) != null && method.equals("GET") && !String.valueOf(ex.getRequestHeaders().getFirst("Accept")).contains("json")) { // Atom: the role definitions' Id, Name, BasePermissions
				StringBuilder sb = new StringBuilder();
				for (String r : assigned)
					if (r.startsWith(m.group(7) + ":")) {
						Map<String, String> def = roles.values().stream().filter(d -> d.get("ID").equals(r.split(":")[1])).findFirst().orElseThrow();
						long[] p = MASKS.getOrDefault(def.get("ID"), new long[2]);
						sb.append("<entry><category term=\"SP.RoleDefinition\" /><content type=\"application/xml\"><m:properties><d:BasePermissions m:type=\"SP.BasePermissions\"><d:High>").append(p[0]).append("</d:High><d:Low>").append(p[1])
								.append("</d:Low></d:BasePermissions><d:Id>").append(def.get("ID")).append("</d:Id><d:Name>").append(esc(def.get("Name"))).append("</d:Name></m:properties></content></entry>");
					}
				if (sb.length() == 0)
					throw new IllegalArgumentException("Can not find the principal with id: " + m.group(7) + ".");
				send(ex, 200, "application/atom+xml;type=feed;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">" + sb + "</feed>");
			} else if (m.group(7) != null && method.equals("GET")) {
				StringBuilder sb = new StringBuilder();
				for (String r : assigned)
					if (r.startsWith(m.group(7) + ":"))
						sb.append(sb.length() == 0 ? "" : ",").append("{\"__metadata\":{\"type\":\"SP.RoleDefinition\"},\"BasePermissions\":").append(permissions(MASKS.getOrDefault(r.split(":")[1], new long[2]))).append("}");
				if (sb.length() == 0)
					throw new IllegalArgumentException("Can not find the principal with id: " + m.group(7) + ".");
				send(ex, 200, type, "{\"d\":{\"results\":[" + sb + "]}}");
			} else if (m.group(9) != null && method.equals("GET")) { // one SP.RoleAssignment a principal, with its Member and RoleDefinitionBindings links
				String self = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">");
				for (String id : new TreeSet<>(assigned.stream().map(r -> r.split(":")[0]).toList()))
					sb.append("<entry><category term=\"SP.RoleAssignment\" /><link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Member\" title=\"Member\" href=\"").append(esc(self + "/GetByPrincipalId(" + id + ")/Member"))
							.append("\" /><link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/RoleDefinitionBindings\" title=\"RoleDefinitionBindings\" href=\"").append(esc(self + "/GetByPrincipalId(" + id + ")/RoleDefinitionBindings"))
							.append("\" /><content type=\"application/xml\"><m:properties><d:PrincipalId>").append(id).append("</d:PrincipalId></m:properties></content></entry>");
				send(ex, 200, "application/atom+xml;type=feed;charset=utf-8", sb.append("</feed>").toString());
			} else if (m.group(10) != null && method.equals("GET")) { // the assignment's member: an SP.Group or an SP.User
				Optional<Map<String, String>> g = groups.values().stream().filter(p -> p.get("ID").equals(m.group(10))).findFirst(), u = users.values().stream().filter(p -> p.get("ID").equals(m.group(10))).findFirst();
				if (assigned.stream().noneMatch(r -> r.startsWith(m.group(10) + ":")) || g.isEmpty() && u.isEmpty())
					throw new IllegalArgumentException("Can not find the principal with id: " + m.group(10) + ".");
				Map<String, String> p = g.orElseGet(u::get), r = new LinkedHashMap<>();
				r.put("Id", p.get("ID"));
				r.put("LoginName", g.isPresent() ? p.get("Name") : p.get("LoginName"));
				r.put("Title", p.get("Name"));
				if (g.isPresent())
					r.put("Description", p.get("Description"));
				entity(ex, 200, r, g.isPresent() ? "SP.Group" : "SP.User");
			} else if (m.group(8) != null && method.equals("GET")) {
				Map<String, String> u = find(users, "User", m.group(8).replace("''", "'"));
				long[] p = "True".equalsIgnoreCase(u.get("IsSiteAdmin")) ? MASKS.get("1073741829").clone() : new long[2];
				for (String r : assigned) {
					String who = r.split(":")[0];
					if (who.equals(u.get("ID")) || groupUsers.getOrDefault(who, Set.of()).contains(u.get("ID")))
						for (int i = 0; i < 2; i++)
							p[i] |= MASKS.getOrDefault(r.split(":")[1], new long[2])[i];
				}
				send(ex, 200, type, "{\"d\":{\"GetUserEffectivePermissions\":" + permissions(p) + "}}");
			} else
				throw new IllegalArgumentException("The HTTP method " + method + " is not supported here.");
		}
	}

	static String permissions(long[] p) {
		return "{\"__metadata\":{\"type\":\"SP.BasePermissions\"},\"High\":\"" + p[0] + "\",\"Low\":\"" + p[1] + "\"}";
	}

	static void bytes(HttpExchange ex, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	static final Map<String, String> FIELD_TYPES = Map.of("1", "Integer", "2", "Text", "3", "Note", "4", "DateTime", "6", "Choice", "8", "Boolean", "9", "Number", "10", "Currency");

	// the library of a server-relative path and the path in it: "/site/Shared Documents/a/b.txt" -> [Shared Documents, "a/b.txt"]
	// (a URL or server-relative path below the site, as a server reads it: the site's path, then the library's folder or Lists/name)
	static Object[] locate(String serverPath) {
		String p = serverPath.replaceFirst("^\\w+://[^/]+", "");
		if (!(p + "/").toLowerCase().startsWith(site.toLowerCase() + "/"))
			throw new IllegalArgumentException("File Not Found.");
		String[] seg = p.substring(site.length()).replaceAll("^/+|/+$", "").split("/");
		int i = seg.length > 1 && seg[0].equalsIgnoreCase("Lists") ? 1 : 0;
		if (!lists.containsKey(seg[i].toLowerCase()))
			throw new IllegalArgumentException("File Not Found.");
		return new Object[] {lists.get(seg[i].toLowerCase()), String.join("/", Arrays.copyOfRange(seg, i + 1, seg.length))};
	}

	// moves or copies a library's file, or an item's attachment ({site}/Lists/{list}/Attachments/{id}/{name}), to another URL
	static void move(String from, String to, boolean copy, boolean overwrite) {
		Object[] s = locate(from), t = locate(to);
		SpList sl = (SpList) s[0], tl = (SpList) t[0];
		String sn = (String) s[1], tn = (String) t[1];
		Matcher sa = Pattern.compile("(?i)Attachments/(\\d+)/([^/]+)").matcher(sn), ta = Pattern.compile("(?i)Attachments/(\\d+)/([^/]+)").matcher(tn);
		Map<String, byte[]> sf = sa.matches() ? attachments(sl, sa.group(1)) : sl.files, tf = ta.matches() ? attachments(tl, ta.group(1)) : tl.files;
		sn = sa.matches() ? sa.group(2) : sn;
		tn = ta.matches() ? ta.group(2) : tn;
		synchronized (SharePointStub.class) {
			if (!sf.containsKey(sn))
				throw new IllegalArgumentException("File Not Found.");
			if (sl.checkedOut.containsKey(sn) && !copy)
				throw new IllegalArgumentException("The file \"" + from + "\" is checked out for editing by " + sl.checkedOut.get(sn) + ".");
			if (!ta.matches() && tn.contains("/") && !tl.folders.contains(tn.substring(0, tn.lastIndexOf('/'))))
				throw new IllegalArgumentException("File Not Found.");
			if (tf.containsKey(tn) && !overwrite)
				throw new IllegalArgumentException("A file with the name " + to + " already exists.");
			byte[] data = sf.get(sn);
			if (!copy)
				sf.remove(sn);
			tf.put(tn, data);
		}
	}

	// the UniqueId of a file or folder (by its library and path there)
	static String uniqueId(String serverPath) {
		try {
			Object[] f = locate(serverPath);
			serverPath = ((SpList) f[0]).title + "/" + f[1];
		} catch (IllegalArgumentException e) {
			// a path outside the site's libraries keeps its own
		}
		return UUID.nameUUIDFromBytes(serverPath.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
	}

	// the library and path of the file with this UniqueId
	static Object[] fileById(String id) {
		for (SpList l : new ArrayList<>(lists.values()))
			for (String p : new ArrayList<>(l.files.keySet()))
				if (uniqueId(site + "/" + l.title + "/" + p).equalsIgnoreCase(id))
					return new Object[] {l, p};
		throw new IllegalArgumentException("File Not Found.");
	}

	// an SP.File (data given) or SP.Folder
	static Map<String, String> fileEntity(String serverPath, byte[] data) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("Name", serverPath.substring(serverPath.lastIndexOf('/') + 1));
		r.put("ServerRelativeUrl", serverPath);
		r.put("UniqueId", uniqueId(serverPath));
		r.put(data == null ? "ItemCount" : "Length", String.valueOf(data == null ? 0 : data.length));
		return r;
	}

	// an item's JSON body; its __metadata type must be the list's item type, as SharePoint refuses another
	static String itemBody(SpList l, byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\"__metadata\"\\s*:\\s*\\{\\s*\"type\"\\s*:\\s*\"(.*?)\"").matcher(text);
		if (m.find() && !m.group(1).equals(l.entityType))
			throw new IllegalArgumentException("A type named '" + m.group(1) + "' could not be resolved by the model. When a model is available, each type name must resolve to a valid type.");
		return text;
	}

	static Map<String, String> listEntity(String api, SpList l) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("__id", api + "/Web/Lists(guid'" + l.id.substring(1, l.id.length() - 1) + "')");
		r.put("Id", l.id.substring(1, l.id.length() - 1));
		r.put("Title", l.title);
		r.put("BaseTemplate", String.valueOf(l.template));
		r.put("BaseType", String.valueOf(l.template == 101 ? 1 : 0));
		r.put("ItemCount", String.valueOf(l.items.size()));
		r.put("EntityTypeName", l.title.replace(" ", "_x0020_") + (l.template == 101 ? "" : "List")); // a library's is its folder name
		r.put("ListItemEntityTypeFullName", l.entityType);
		return r;
	}

	static void items(HttpExchange ex, boolean json, String api, SpList l, Map<String, String> q) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String filter = q.get("$filter");
		for (Map<String, String> item : snapshot(l))
			if (filter == null || new ODataFilter(filter, item, l).matches())
				rows.add(item);
		if (q.get("$orderby") != null) {
			List<Comparator<Map<String, String>>> order = new ArrayList<>();
			for (String part : q.get("$orderby").split(",")) {
				String[] p = part.trim().split("\\s+");
				Comparator<Map<String, String>> c = comparator(l, p[0]);
				order.add(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
			}
			rows.sort(order.stream().reduce(Comparator::thenComparing).get());
		}
		int after = q.get("$skiptoken") == null ? 0 : Integer.parseInt(q.get("$skiptoken").replaceAll(".*p_ID=(\\d+).*", "$1")), start = 0;
		for (int i = 0; after > 0 && i < rows.size(); i++) // the page after the item p_ID, in the order of $orderby
			if (Integer.parseInt(rows.get(i).get("ID")) == after)
				start = i + 1;
		int top = q.get("$top") == null ? 100 : Integer.parseInt(q.get("$top"));
		List<Map<String, String>> page = new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + top)));
		String next = null;
		if (start + top < rows.size() && !page.isEmpty()) { // $top=0: no next page
			StringBuilder link = new StringBuilder(ex.getRequestURI().getPath()).append("?");
			q.forEach((k, v) -> { if (!k.equals("$skiptoken")) link.append(k).append('=').append(v.replace(" ", "%20").replace("'", "%27")).append('&'); });
			next = "http://" + ex.getRequestHeaders().getFirst("Host") + link + "$skiptoken=Paged%3dTRUE%26p_ID%3d" + page.get(page.size() - 1).get("ID");
		}
		if (q.get("$select") != null) {
			List<String> keep = Arrays.asList(q.get("$select").split("\\s*,\\s*"));
			for (Map<String, String> r : keep.contains("*") ? new ArrayList<Map<String, String>>() : page) // * is all fields
				r.keySet().retainAll(keep);
		}
		for (Map<String, String> r : page)
			r.put("__id", api + "/Web/Lists(guid'" + l.id.substring(1, l.id.length() - 1) + "')/Items(" + r.get("ID") + ")");
		feed(ex, json, page, q, next, l.entityType);
	}

	// a small OData $filter evaluator: comparisons (eq ne gt ge lt le), and/or/not, parentheses, startswith(f,'x'), substringof('x',f)
	static class ODataFilter {
		final List<String> tokens = new ArrayList<>();
		final Map<String, String> item;
		final SpList list;
		int pos;

		ODataFilter(String text, Map<String, String> item, SpList list) {
			Matcher m = Pattern.compile("'(?:[^']|'')*'|\\(|\\)|,|[^\\s(),]+").matcher(text);
			while (m.find())
				tokens.add(m.group());
			this.item = item;
			this.list = list;
		}

		boolean matches() {
			boolean r = or();
			if (pos != tokens.size())
				throw new IllegalArgumentException("The expression \"" + String.join(" ", tokens) + "\" is not valid.");
			return r;
		}

		boolean or() {
			boolean r = and();
			while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("or")) { pos++; r = and() | r; }
			return r;
		}

		boolean and() {
			boolean r = unary();
			while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("and")) { pos++; r = unary() & r; }
			return r;
		}

		boolean unary() {
			String t = tokens.get(pos++);
			if (t.equalsIgnoreCase("not"))
				return !unary();
			if (t.equals("(")) {
				boolean r = or();
				pos++;
				return r;
			}
			if (t.equalsIgnoreCase("startswith") || t.equalsIgnoreCase("substringof")) {
				String a = tokens.get(pos + 1), b = tokens.get(pos + 3);
				pos += 5;
				String field = t.equalsIgnoreCase("startswith") ? a : b, value = literal(t.equalsIgnoreCase("startswith") ? b : a), v = item.get(field);
				return v != null && (t.equalsIgnoreCase("startswith") ? v.toLowerCase().startsWith(value.toLowerCase()) : v.toLowerCase().contains(value.toLowerCase()));
			}
			String op = tokens.get(pos++).toLowerCase(), value = tokens.get(pos++), v = item.get(t);
			if (value.startsWith("'") && list.fields.getOrDefault(t, "Text").equals("DateTime")) // a date is datetime'...'
				throw new IllegalArgumentException("The expression \"" + String.join(" ", tokens) + "\" is not valid.");
			if (value.equals("null"))
				return op.equals("eq") == (v == null);
			if (v == null)
				return false;
			int c = compare(list, t, v, literal(value));
			switch (op) {
				case "eq": return c == 0;
				case "ne": return c != 0;
				case "gt": return c > 0;
				case "ge": return c >= 0;
				case "lt": return c < 0;
				case "le": return c <= 0;
			}
			throw new IllegalArgumentException("The operator " + op + " is not supported.");
		}

		static String literal(String token) {
			if (token.startsWith("datetime'"))
				token = token.substring(8);
			return token.startsWith("'") ? token.substring(1, token.length() - 1).replace("''", "'") : token;
		}
	}

	static void feed(HttpExchange ex, boolean json, List<Map<String, String>> rows, Map<String, String> q, String next, String type) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (json) {
			sb.append("{\"d\":{\"results\":[");
			for (int i = 0; i < rows.size(); i++)
				sb.append(i > 0 ? "," : "").append(json(rows.get(i), type));
			sb.append("]");
			if (next != null)
				sb.append(",\"__next\":\"").append(next).append("\"");
			send(ex, 200, "application/json;odata=verbose;charset=utf-8", sb.append("}}").toString());
			return;
		}
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xml:base=\"http://").append(ex.getRequestHeaders().getFirst("Host")).append("/_api/\" xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><id>")
				.append(UUID.randomUUID()).append("</id><title /><updated>").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date())).append("</updated>");
		for (Map<String, String> r : rows)
			sb.append("<entry><id>").append(esc(String.valueOf(r.get("__id")))).append("</id><category term=\"").append(type).append("\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\" /><content type=\"application/xml\">").append(properties(r)).append("</content></entry>");
		if (next != null)
			sb.append("<link rel=\"next\" href=\"").append(esc(next)).append("\" />");
		send(ex, 200, "application/atom+xml;type=feed;charset=utf-8", sb.append("</feed>").toString());
	}

	static String properties(Map<String, String> r) {
		StringBuilder sb = new StringBuilder("<m:properties>");
		for (Map.Entry<String, String> v : r.entrySet())
			if (!v.getKey().equals("__id"))
				sb.append(v.getValue() == null ? "<d:" + v.getKey() + " m:null=\"true\" />" : v.getValue().startsWith("\u0000") // a collection's elements
						? "<d:" + v.getKey() + " m:type=\"Collection(Edm.String)\">" + "<d:element>" + String.join("</d:element><d:element>", Arrays.stream(v.getValue().substring(1).split("\u0000")).map(SharePointStub::esc).toList()) + "</d:element>" + "</d:" + v.getKey() + ">" : "<d:" + v.getKey() + ">" + esc(v.getValue()) + "</d:" + v.getKey() + ">");
		return sb.append("</m:properties>").toString();
	}

	static void entity(HttpExchange ex, int status, Map<String, String> r, String type) throws IOException {
		if (String.valueOf(ex.getRequestHeaders().getFirst("Accept")).contains("json"))
			send(ex, status, "application/json;odata=verbose;charset=utf-8", "{\"d\":" + json(r, type) + "}");
		else
			send(ex, status, "application/atom+xml;type=entry;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><category term=\"" + type + "\" /><content type=\"application/xml\">" + properties(r) + "</content></entry>");
	}

	static String json(Map<String, String> r, String type) {
		StringBuilder sb = new StringBuilder("{\"__metadata\":{\"type\":\"" + type + "\"}");
		for (Map.Entry<String, String> v : r.entrySet())
			if (!v.getKey().equals("__id"))
				sb.append(",\"").append(v.getKey()).append("\":").append(v.getValue() == null ? "null" : v.getValue().startsWith("\u0000") // a collection's elements
						? "{\"results\":[" + String.join(",", Arrays.stream(v.getValue().substring(1).split("\u0000")).map(e -> "\"" + e.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").toList()) + "]}"
						: "\"" + v.getValue().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		return sb.append("}").toString();
	}

	// a flat JSON object's members as text (nested objects such as __metadata are skipped)
	static Map<String, String> parseJson(String text) {
		Map<String, String> r = new LinkedHashMap<>();
		Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\{[^}]*\\}|[^,}\\s]+)").matcher(text);
		while (m.find())
			if (!m.group(2).startsWith("{"))
				r.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2).equals("null") ? null : m.group(2));
		return r;
	}

	// the site's server-relative path (from the last REST call), the root of libraries' FileRef
	static String site = "";

	// a library's files and folders are its items (FileLeafRef, FileRef, FSObjType), as in SharePoint: new paths get an item, gone ones lose theirs
	static void syncFiles(SpList l) {
		if (l.template != 101)
			return;
		String root = site + "/" + l.title + "/", now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
		Set<String> paths = new TreeSet<>(l.folders);
		paths.addAll(l.files.keySet());
		l.items.values().removeIf(i -> i.get("FileRef") != null && !paths.remove(i.get("FileRef").substring(Math.min(root.length(), i.get("FileRef").length()))));
		for (String p : paths) {
			Map<String, String> item = new LinkedHashMap<>();
			String[] v = {"ID", String.valueOf(l.nextId), "Created", now, "Modified", now, "FileLeafRef", p.substring(p.lastIndexOf('/') + 1), "FileRef", root + p, "FSObjType", l.folders.contains(p) ? "1" : "0"};
			for (int i = 0; i < v.length; i += 2)
				item.put(v[i], v[i + 1]);
			l.items.put(l.nextId++, item);
		}
	}

	// GetList('/site/Lib')/RenderListDataAsStream: the rows of a view (parameters ViewXml: Scope, RowLimit, Aggregations) of a list or,
	// in a library, of a folder (FolderServerRelativeUrl; no Scope: its files and folders, Recursive: the files below it, RecursiveAll:
	// all below it); {"Row":[...],"FirstRow","LastRow","NextHref":"?Paged=TRUE&p_ID=n&PageFirstRow=k"}, aggregates as "Field.TYPE" in the first row
	static void renderListData(HttpExchange ex, SpList l, Map<String, String> p, Map<String, String> q) throws IOException {
		String view = p.getOrDefault("ViewXml", ""), root = site + "/" + l.title + "/";
		String folder = p.get("FolderServerRelativeUrl") == null || p.get("FolderServerRelativeUrl").isEmpty() ? "" : (String) locate(p.get("FolderServerRelativeUrl"))[1];
		Matcher s = Pattern.compile("<View[^>]*\\sScope=[\"'](\\w+)").matcher(view), lim = Pattern.compile("<RowLimit[^>]*>\\s*(\\d+)").matcher(view);
		String scope = s.find() ? s.group(1) : "";
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> item : snapshot(l)) {
			String rel = item.get("FileRef") == null ? null : item.get("FileRef").substring(Math.min(root.length(), item.get("FileRef").length()));
			boolean below = rel == null || folder.isEmpty() || rel.startsWith(folder + "/");
			if (rel == null || (scope.equalsIgnoreCase("RecursiveAll") ? below : scope.equalsIgnoreCase("Recursive") ? below && item.get("FSObjType").equals("0")
					: rel.substring(0, Math.max(0, rel.lastIndexOf('/'))).equals(folder) && (!scope.equalsIgnoreCase("FilesOnly") || item.get("FSObjType").equals("0")))) {
				if (rel != null && item.get("FSObjType").equals("0")) {
					item.put("File_x0020_Type", rel.contains(".") ? rel.substring(rel.lastIndexOf('.') + 1) : "");
					item.put("SMTotalFileStreamSize", String.valueOf(l.files.getOrDefault(rel, new byte[0]).length));
				}
				item.put("UniqueId", "{" + (rel == null ? UUID.nameUUIDFromBytes((l.id + item.get("ID")).getBytes(StandardCharsets.UTF_8)) : uniqueId(item.get("FileRef"))) + "}"); // a file's or folder's own
				rows.add(item);
			}
		}
		int after = q.get("p_ID") == null ? 0 : Integer.parseInt(q.get("p_ID")), start = 0, limit = lim.find() ? Integer.parseInt(lim.group(1)) : 30;
		while (after > 0 && start < rows.size() && Integer.parseInt(rows.get(start).get("ID")) <= after)
			start++;
		List<Map<String, String>> page = new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + limit)));
		Matcher agg = Pattern.compile("<FieldRef Name=[\"'](\\w+)[\"'] Type=[\"'](\\w+)").matcher(view.contains("<Aggregations") ? view.substring(view.indexOf("<Aggregations")) : "");
		while (agg.find() && !page.isEmpty()) {
			DoubleSummaryStatistics st = rows.stream().filter(r -> r.get(agg.group(1)) != null).mapToDouble(r -> agg.group(2).equals("COUNT") ? 0 : Double.parseDouble(r.get(agg.group(1)))).summaryStatistics();
			double v = Map.of("COUNT", (double) st.getCount(), "SUM", st.getSum(), "AVG", st.getAverage(), "MIN", st.getMin(), "MAX", st.getMax()).getOrDefault(agg.group(2).toUpperCase(), 0.0);
			String text = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
			page.get(0).put(agg.group(1) + "." + agg.group(2), text);
			page.get(0).put(agg.group(1) + "." + agg.group(2) + ".agg", text);
		}
		StringBuilder sb = new StringBuilder("{\"Row\":[");
		for (Map<String, String> r : page) {
			sb.append(r == page.get(0) ? "{" : ",{");
			r.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append("\"").append(k).append("\":").append(v == null ? "\"\"" : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
			sb.append("}");
		}
		sb.append("],\"FirstRow\":").append(start + 1).append(",\"LastRow\":").append(start + page.size()).append(",\"RowLimit\":").append(limit);
		if (start + page.size() < rows.size())
			sb.append(",\"NextHref\":\"?Paged=TRUE&p_ID=").append(page.get(page.size() - 1).get("ID")).append("&PageFirstRow=").append(start + page.size() + 1).append("\"");
		send(ex, 200, "application/json;odata=verbose;charset=utf-8", sb.append("}").toString());
	}

	// copy and move jobs (site/CreateCopyJobs, run at once) by JobId: their logs (JSON texts with Event JobStart, JobError, JobEnd)
	static final Map<String, List<String>> jobs = Collections.synchronizedMap(new HashMap<>());

	// CreateCopyJobs(exportObjectUris, destinationUri, options IsMoveMode, NameConflictBehavior 0 fail, 1 replace, 2 keep both): each file
	// or folder (with all below it) goes into the destination folder; the answer is one SP.CopyMigrationInfo per job
	static String copyJobs(String body) {
		Matcher src = Pattern.compile("\"exportObjectUris\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
		Map<String, String> v = parseJson(body.replaceAll("\"exportObjectUris\"\\s*:\\s*\\[[^\\]]*\\],?", "").replaceAll("\"options\"\\s*:\\s*\\{", ""));
		boolean move = "true".equalsIgnoreCase(v.get("IsMoveMode"));
		int conflict = Integer.parseInt(v.getOrDefault("NameConflictBehavior", "0"));
		StringBuilder sb = new StringBuilder();
		Matcher uri = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(src.find() ? src.group(1) : "");
		while (uri.find()) {
			String id = UUID.randomUUID().toString(), time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format(new Date());
			List<String> log = new ArrayList<>(List.of("{\"Event\":\"JobStart\",\"JobId\":\"" + id + "\",\"Time\":\"" + time + "\"}"));
			try {
				Object[] from = locate(uri.group(1).replaceFirst("^\\w+://[^/]+", "")), to = locate(String.valueOf(v.get("destinationUri")).replaceFirst("^\\w+://[^/]+", ""));
				SpList sl = (SpList) from[0], tl = (SpList) to[0];
				String name = (String) from[1], dir = (String) to[1], target = (dir.isEmpty() ? "" : dir + "/") + name.substring(name.lastIndexOf('/') + 1);
				if (name.isEmpty() || !sl.files.containsKey(name) && !sl.folders.contains(name) || !dir.isEmpty() && !tl.folders.contains(dir))
					throw new IllegalArgumentException("File Not Found.");
				while ((tl.files.containsKey(target) || tl.folders.contains(target)) && conflict == 2)
					target = target.replaceFirst("(?: (\\d+))?(\\.\\w+)?$", " " + (target.matches(".* \\d+(\\.\\w+)?") ? Integer.parseInt(target.replaceAll(".* (\\d+)(\\.\\w+)?$", "$1")) + 1 : 1) + "$2");
				if ((tl.files.containsKey(target) || tl.folders.contains(target)) && conflict == 0 || (target + "/").startsWith(name + "/") && tl == sl)
					throw new IllegalArgumentException("A file or folder with the name " + target + " already exists.");
				synchronized (sl) {
					for (String f : new ArrayList<>(sl.folders))
						if (f.equals(name) || f.startsWith(name + "/")) {
							tl.folders.add(target + f.substring(name.length()));
							if (move)
								sl.folders.remove(f);
						}
					for (String f : new ArrayList<>(sl.files.keySet()))
						if (f.equals(name) || f.startsWith(name + "/")) {
							tl.files.put(target + f.substring(name.length()), sl.files.get(f));
							if (move) {
								sl.files.remove(f);
								sl.checkedOut.remove(f);
							}
						}
				}
			} catch (IllegalArgumentException e) {
				log.add("{\"Event\":\"JobError\",\"JobId\":\"" + id + "\",\"Time\":\"" + time + "\",\"Message\":\"" + e.getMessage().replace("\"", "\\\"") + "\",\"ErrorCode\":\"-2147024894\"}");
			}
			log.add("{\"Event\":\"JobEnd\",\"JobId\":\"" + id + "\",\"Time\":\"" + time + "\"}");
			jobs.put(id, log);
			sb.append(sb.length() == 0 ? "" : ",").append("{\"__metadata\":{\"type\":\"SP.CopyMigrationInfo\"},\"EncryptionKey\":\"").append(Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8)))
					.append("\",\"JobId\":\"").append(id).append("\",\"JobQueueUri\":\"https://spoprovisioning.queue.core.windows.net/").append(id.substring(0, 8)).append("\"}");
		}
		return "{\"d\":{\"CreateCopyJobs\":{\"__metadata\":{\"type\":\"Collection(SP.CopyMigrationInfo)\"},\"results\":[" + sb + "]}}}";
	}

	// GetCopyJobProgress(copyJobInfo): JobState 0 (done) and the job's logs as JSON texts
	static String copyJobProgress(String body) {
		List<String> log = jobs.get(String.valueOf(parseJson(body.replaceFirst("\"copyJobInfo\"\\s*:\\s*\\{", "")).get("JobId")));
		if (log == null)
			throw new IllegalArgumentException("Value does not fall within the expected range.");
		StringBuilder sb = new StringBuilder();
		for (String l : log)
			sb.append(sb.length() == 0 ? "" : ",").append("\"").append(l.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
		return "{\"d\":{\"GetCopyJobProgress\":{\"__metadata\":{\"type\":\"SP.CopyJobProgress\"},\"JobState\":0,\"Logs\":{\"results\":[" + sb + "]}}}}";
	}

	// ---- helpers ----

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.indexOf('=') > 0)
					q.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return q;
	}

	static Element first(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	// the descendants with this local name, in document order
	static List<Element> all(Element parent, String localName) {
		List<Element> r = new ArrayList<>();
		org.w3c.dom.NodeList n = parent.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < n.getLength(); i++)
			r.add((Element) n.item(i));
		return r;
	}

	static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static String text(Element parent, String localName) {
		Element e = first(parent, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
		ex.close();
	}
}
