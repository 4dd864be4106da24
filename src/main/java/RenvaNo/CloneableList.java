/*
 * An ArrayList whose clone copies each Duplicable element through that element's own clone and
 * shares every other element.
 */
package RenvaNo;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements Duplicable {
    public CloneableList() {
    }

    public CloneableList(int i) {
        super(i);
    }

    @Override
    public Object clone() {
        // The clone is presized to the current size and keeps the elements in their original
        // order.
        CloneableList clone = new CloneableList(size());
        for (Object obj : this) {
            Object obj2 = obj;
            if (obj2 instanceof Duplicable) {
                clone.add(((Duplicable) obj2).clone());
            } else {
                clone.add(obj2);
            }
        }
        return clone;
    }

    /**
     * Always removes by position, even when the list holds Integer elements.
     */
    public void removeAt(int i) {
        remove(i);
    }
}
