package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Collects the rows a request outputs (see ProgressCallback).
public class ResultCollector {
    private final List<PropertyBag> results = new ArrayList<PropertyBag>();

    public void add(PropertyBag row) {
        results.add(row);
    }

    public List<PropertyBag> getResults() {
        return results;
    }
}
