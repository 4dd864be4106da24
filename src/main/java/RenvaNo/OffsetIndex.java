/*
 * Holds the working lists of an offset-based index. Items carry a length and a type, offsets holds
 * stored offsets, and an id table links ids to positions in offsets. The helpers scan these lists
 * one by one. They sum item lengths, find an id or a position in the id table, pick the latest
 * offset no entry refers to, and test for one item type.
 */
package RenvaNo;

class OffsetIndex
{
  DataBuffer buffer = new DataBuffer();
  
  IndexHeader header = new IndexHeader();
  IndexEntry entry = new IndexEntry();
  
  int sequence = 0;
  
  PositionList cursor = new PositionList();
  
  LongList offsets = new LongList();
  
  boolean dirty = false;
  
  int limit = 0;
  
  ItemList items = new ItemList();
  
  IdMappingList idTable = new IdMappingList();
  
  PositionList extra = new PositionList();
  
  int totalLength()
  {
    int totalLength = 0;
    int size = this.items.size();
    for (int pos = 0; pos < size; pos++)
    {
      totalLength += this.items.get(pos).length;
    }
    return totalLength;
  }
  
  int indexOfId(int id)
  {
    int pos = 0;
    int size = this.idTable.size();
    while (pos < size)
    {
      // Linear scan in which the first match wins. It returns -1 when the id is absent or the
      // table is empty.
      int idValue = this.idTable.get(pos).id;
      if (idValue == id) {
        return pos;
      }
      pos++;
    }
    return -1;
  }
  
  long lastUnmatchedOffset()
  {
    if (this.offsets.isEmpty()) {
      return 0L;
    }
    // Walks positions from last to first and returns the offset at the first position that no
    // id-table entry names. It returns 0 when every position is named. For example, offsets [10,
    // 20, 30] with entries naming positions 2 and 0 return 20.
    for (int idx = this.offsets.size() - 1; idx >= 0; idx--) {
      if (indexOfOffset(idx) < 0) {
        return this.offsets.get(idx);
      }
    }
    return 0L;
  }
  
  /**
   * The argument is compared with offsetIndex, which is a position in offsets and not an offset
   * value.
   */
  int indexOfOffset(int offset)
  {
    int index = 0;
    int count = this.idTable.size();
    while (index < count)
    {
      int value = this.idTable.get(index).offsetIndex;
      if (value == offset) {
        return index;
      }
      index++;
    }
    return -1;
  }
  
  // true if any item carries the type value 116459265
  boolean hasSpecialEntry()
  {
    // A null or empty item list returns false before the scan.
    if ((this.items == null) || (this.items.size() <= 0)) {
      return false;
    }
    int startIndex = this.items.size();
    for (int index = 0; index < startIndex; index++)
    {
      long value = this.items.get(index).type;
      if (116459265L == value) {
        return true;
      }
    }
    return false;
  }
}
