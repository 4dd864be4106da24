package RenvaNo;

// SharePoint base permission names (SPBasePermissions) to their 64-bit mask.
public class PermissionParser {
	private static final String[] NAMES = { "ViewListItems", "AddListItems", "EditListItems", "DeleteListItems", "ApproveItems", "OpenItems", "ViewVersions", "DeleteVersions", "CancelCheckout", "ManagePersonalViews", "ManageLists", "ViewFormPages", "AnonymousSearchAccessList", "Open", "ViewPages", "AddAndCustomizePages", "ApplyThemeAndBorder", "ApplyStyleSheets", "ViewUsageData", "CreateSSCSite", "ManageSubwebs", "CreateGroups", "ManagePermissions", "BrowseDirectories", "BrowseUserInfo", "AddDelPrivateWebParts", "UpdatePersonalWebParts", "ManageWeb", "AnonymousSearchAccessWebLists", "UseClientIntegration", "UseRemoteAPIs", "ManageAlerts", "CreateAlerts", "EditMyUserInfo", "EnumeratePermissions" };
	// the bit of each name in NAMES
	private static final int[] BITS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 36, 37, 38, 39, 40, 62 };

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
					bit = BITS[i];
			if (bit < 0)
				throw OperationErrorFactory.error("Unknown permission: {0}.", n);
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
