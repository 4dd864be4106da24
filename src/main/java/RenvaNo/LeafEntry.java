package RenvaNo;

// Leaf entry of an element group: offset, length, id, start label and flags.
public class LeafEntry extends TreeElement {
    private int offset;
    private int length;
    private int id;
    private String label = "";
    private int flags = -1;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int countLeaves() {
        return 1;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean isEqualTo(TreeElement other) {
        if (!super.isEqualTo(other)) {
            return false;
        }
        LeafEntry that = (LeafEntry) other;
        return offset == that.offset && length == that.length && id == that.id
                && flags == that.flags && label.equals(that.label);
    }
}
