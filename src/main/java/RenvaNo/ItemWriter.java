/*
 * Declares the calls an item writer takes: adding named items with a label plus a style, options,
 * a default value or an index, and setting item text, removing items and setting flags.
 */
package RenvaNo;

public interface ItemWriter
{
    void setItemText(int itemIndex, String text);

    void addItemWithOptions(String name, String label, String options, String[] defaultValues);

    void addItem(String name, String label, String style);

    void addItemWithValue(String name, String label, String style, String defaultValue);

    void addItemWithIndex(String name, String label, int itemIndex);

    void removeItem(String name);

    void setItemFlags(long flags, int documentFlags, int itemFlags, boolean[] fFirst);
}
