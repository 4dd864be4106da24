package RenvaNo;

// SharePoint base permission names (SPBasePermissions) to their 64-bit mask.
public class PermissionParser {
	private static final String[] NAMES = { "ViewListItems", "AddListItems", "EditListItems", "DeleteListItems", "ApproveItems", "OpenItems", "ViewVersions", "DeleteVersions", "CancelCheckout", "ManagePersonalViews", null, "ManageLists", "ViewFormPages", "AnonymousSearchAccessList", "Open", null, "ViewPages", "AddAndCustomizePages", "ApplyThemeAndBorder", "ApplyStyleSheets", "ViewUsageData", "CreateSSCSite", "ManageSubwebs", "CreateGroups", "ManagePermissions", "BrowseDirectories", "BrowseUserInfo", "AddDelPrivateWebParts", "UpdatePersonalWebParts", "ManageWeb", "AnonymousSearchAccessWebLists", null, null, null, null, null, "UseClientIntegration", "UseRemoteAPIs", "ManageAlerts", "CreateAlerts", "EditMyUserInfo", "EnumeratePermissions" };

	// a comma/space separated list of names (FullMask, EmptyMask or the names above)
	public static long parse(String names) throws ServiceException {
		long mask = 0L;
		for (String n : names.split("[,;|\\s]+")) {
			if (n.isEmpty() || n.equalsIgnoreCase("EmptyMask"))
				continue;
			if (n.equalsIgnoreCase("FullMask"))
				return Long.MAX_VALUE;
			int bit = -1;
			for (int i = 0; i < NAMES.length && bit < 0; i++)
				if (n.equalsIgnoreCase(NAMES[i]))
					bit = i;
			if (bit < 0)
				throw ErrorFactory2.error("Unknown permission: {0}.", n);
			mask |= 1L << bit;
		}
		return mask;
	}

	// the mask as a number: given as a number, or parsed from names
	public static String mask(String value) throws ServiceException {
		if (StringUtils.isNullOrEmpty(value))
			return "0";
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return String.valueOf(parse(value));
		}
	}
}
