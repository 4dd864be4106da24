package RenvaNo;

/**
 * Typed access to the elements of a list.
 */
class ElementList extends BaseList
{
    public ListElement elementAt(int index)
    {
        // Throws ClassCastException if the stored item is not a ListElement.
        return (ListElement)items.get(index);
    }
}
