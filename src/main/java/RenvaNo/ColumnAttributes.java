package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Packs the flags of a ColumnDefinition and keeps its extra attributes as a key/value list (see ListUtils).
public class ColumnAttributes extends ListUtils {

	public static byte packFlags(boolean isReadOnly, boolean isUnique, boolean isHidden, boolean isVisible,
			boolean isDisplayed, boolean hasDefault, boolean hasExpression) {
		int flags = 0;
		if (isVisible) flags |= 0x1;
		if (isUnique) flags |= 0x2;
		if (isDisplayed) flags |= 0x4;
		if (hasDefault) flags |= 0x8;
		if (hasExpression) flags |= 0x10;
		if (isHidden) flags |= 0x20;
		if (isReadOnly) flags |= 0x40;
		return (byte) flags;
	}

	// the attributes of orig, overwritten and extended by those of choices
	public static List<String> mergeAttributes(List<String> orig, Hashtable choices) {
		if (choices == null || choices.isEmpty())
			return orig;
		List<String> list = orig == null ? new ArrayList<String>() : new ArrayList<String>(orig);
		for (Enumeration e = choices.keys(); e.hasMoreElements();) {
			String key = String.valueOf(e.nextElement());
			String value = String.valueOf(choices.get(key));
			int i = 0;
			while (i + 1 < list.size() && !key.equalsIgnoreCase(list.get(i)))
				i += 2;
			if (i + 1 < list.size()) {
				list.set(i + 1, value);
			} else {
				list.add(key);
				list.add(value);
			}
		}
		return list;
	}

	// the attribute, else the "other:" one of that name (as TableInfo.getValue)
	public static String findAttribute(List<String> choices, String name) {
		String value = lookup(choices, name);
		return value != null || name.startsWith("other:") ? value : lookup(choices, "other:" + name);
	}

	public static String[] listAttributeNames(List<String> choices) {
		return toArray(choices);
	}
}
