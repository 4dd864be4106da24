package RenvaNo;

import java.util.Vector;

public class ElementGroup extends TreeElement {

                    // The list of child nodes
                    private Vector children = new Vector();

                    // The list of handlers
                    private Vector handlers = new Vector();

                    // Returns the type of the element.
                    @Override
                    public int getType() {
                                        return 2;
                    }

                    // Counts the number of lead entries.
                    @Override
                    public int countLeaves() {
                                        int total = 0;
                                        for (int i = 0; i < children.size(); i++) {
                                                            TreeElement e = (TreeElement) children.get(i);
                                                            total += e.countLeaves();
                                        }
                                        return total;
                    }

                    // Returns the child count of the group.
                    public int getChildCount() {
                                        return children.size();
                    }

                    // Returns the child at the specified index.
                    public TreeElement getChild(int index) {
                                        return (index < children.size() ? (TreeElement) children.get(index) : null);
                    }

                    // Adds the specified child node.
                    public void addChild(TreeElement child) {
                                        children.add(child);
                    }

                    // Adds the specified handler to the chain dispatch delivers events to.
                    public void addHandler(EventHandler handler) {
                                        handlers.add(handler);
                    }

                    // Adds the specified entry.
                    public void addEntry(int type, int length, int offset, boolean zero) {
                                        addEntryWithLabel(type, length, offset, zero, "");
                    }

                    // Adds the specified entry and set the starting node label.
                    public void addEntryWithLabel(int type, int length, int offset, boolean zero, String startTag) {

                                        // Create a new entry
                                        LeafEntry child = new LeafEntry();

                                        // Set the key
                                        String key = getPath() + '.' + (getChildCount() + 1);
                                        child.setKey(key);

                                        // Set the values
                                        child.setOffset(offset);
                                        child.setLength(length);
                                        child.setId(type);
                                        child.setLabel(startTag);

                                        // Add the zero flag
                                        if (zero) {
                                                            child.setFlags(0);
                                        }

                                        // Add the entry
                                        addChild(child);
                    }

                    // Dispatches the event to the chain of handlers.
                    public void dispatch(StringFilter handler, int symbol, String element, int line, int index, int error, EntryContext context) {
                                        for (int i = 0; i < handlers.size(); i++) {
                                                            // Dispatch the event to the handler
                                                            EventHandler eventHandler = (EventHandler) handlers.get(i);
                                                            eventHandler.handle(handler, symbol, element, line, index, error, context);
                                        }
                    }

                    // Checks if this object contains the same information as the specified object.
                    @Override
                    public boolean isEqualTo(TreeElement other) {

                                        // Ensure that the other object is an element group
                                        if (other.getType() != 2) {
                                                            return false;
                                        }

                                        // Compare the base information
                                        if (!super.isEqualTo(other)) {
                                                            return false;
                                        }

                                        // Compare the children
                                        ElementGroup that = (ElementGroup) other;
                                        Vector thisList = this.children;
                                        Vector thatList = that.children;
                                        if (thisList == null) {
                                                            thisList = new Vector();
                                        }
                                        if (thatList == null) {
                                                            thatList = new Vector();
                                        }

                                        // Validate the count of child elements
                                        if (thisList.size() != thatList.size()) {
                                                            return false;
                                        }

                                        // Compare every child element of the collection
                                        for (int i = 0; i < thisList.size(); i++) {
                                                            TreeElement thisChild = (TreeElement) thisList.get(i);
                                                            TreeElement thatChild = (TreeElement) thatList.get(i);
                                                            if (thisChild.getType() != thatChild.getType() || !thisChild.isEqualTo(thatChild)) {
                                                                                return false;
                                                            }
                                        }

                                        // Everything is equal
                                        return true;
                    }
}
