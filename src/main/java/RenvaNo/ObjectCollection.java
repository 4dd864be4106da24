package RenvaNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// The script objects found in the sources, by file name (case-insensitive): the first source that has a name wins.
public class ObjectCollection {
    private final LinkedHashMap<String, PropertyBag> objects = new LinkedHashMap<String, PropertyBag>();

    public void add(String name, PropertyBag info) {
        objects.putIfAbsent(name.toLowerCase(), info);
    }

    public List<PropertyBag> toList() {
        return new ArrayList<PropertyBag>(objects.values());
    }
}
