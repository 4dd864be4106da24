package RenvaNo;

// Base of the elements of an ElementGroup tree: a type, a key (the element's path) and its leaf count.
public abstract class TreeElement {
    private String key = "";

    // Returns the type of the element (1 = leaf entry, 2 = group).
    public abstract int getType();

    // Counts the leaf entries under this element.
    public abstract int countLeaves();

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    // Returns the dotted path of this element in the tree.
    public String getPath() {
        return key;
    }

    // Checks if this element holds the same base information as the specified one.
    public boolean isEqualTo(TreeElement other) {
        return other != null && getType() == other.getType() && key.equals(other.key);
    }
}
