package RenvaNo;

import java.util.Vector;

// List of namespaces of an XML element.
class NamespaceList extends Vector<String> {
    public void removeAt(int index) {
        remove(index);
    }
}
