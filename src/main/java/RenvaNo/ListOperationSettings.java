/*
 * Declares the settings a list operation exposes: a selection range, label, named indices, title,
 * and open, complete, visible and selected states.
 */
package RenvaNo;

interface ListOperationSettings
{
    void applyRange(int offset, int length, boolean[] selections);

    void setLabel(String label);

    void setNamedIndex(String name, int index);

    void setComplete(boolean complete);

    void setTitle(String title);

    void setOpen(boolean open);
    
    boolean isOpen();

    boolean isComplete();

    boolean isVisible();

    boolean isSelected();

    int getIndex();

    String getTitle();
}
