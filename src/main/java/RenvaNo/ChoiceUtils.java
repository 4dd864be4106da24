package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The extra attributes of a column as the key/value list ColumnDefinition keeps them in.
public class ChoiceUtils {
	public static List<String> getChoices(ValueLookup lookup) {
		String[] keys = lookup.getKeys();
		if (keys == null)
			return null;
		List<String> choices = new ArrayList<String>();
		for (String key : keys) {
			choices.add(key);
			choices.add(lookup.getValue(key));
		}
		return choices;
	}
}
