/*
 * Tracks namespace state for the current XML element: an element id, element and attribute
 * namespace lists, and a list of used namespaces. pushNs adds a namespace only when no entry with
 * equal content exists, and popNs removes the last matching entry. reset clears all three lists
 * and sets the id to -1.
 */
package RenvaNo;

class XmlElementStack
{
	public XmlElementStack() 
	{
		// Calling reset here makes a new instance start with id -1 and empty lists.
		reset();
	}

	public void reset() 
	{
		usedNs.clear();
		elementId = -1;
		elementNs.clear();
		attrNs.clear();
	}

	public int getElementId() 
	{
		return elementId;
	}

	public void setElementId(int newElementId) 
	{
		elementId = newElementId;
	}

	public void writeTo(NamespaceWriter writer) 
	{
		writer.writeElementNs(elementNs);
		writer.writeAttrNs(attrNs);
	}

	public boolean matches(String elementName, ByteBuffer attributeName) 
	{
		return NamespaceWriter.matches(
			elementNs,
			attrNs,
			elementName,
			attributeName);
	}

	public boolean containsNs(String ns) 
	{
		// Each entry is compared by content through ByteBuffer.contentEquals, using a linear scan.
		ByteBuffer buffer = new ByteBuffer();
		buffer.set(ns);
		for (int i = 0; i < usedNs.size(); i++) 
		{
			if (buffer.contentEquals(usedNs.get(i)))
				return true;
		}

		return false;
	}

	/**
	 * Counts distinct namespaces, because pushNs skips duplicates; pushing a, b, a gives 2.
	 */
	public int getDepth() { return usedNs.size(); }

	public void pushNs(String ns) 
	{
		if (!containsNs(ns))
			usedNs.add(ns);
	}

	public void popNs(String ns) 
	{
		ByteBuffer buffer = new ByteBuffer();
		buffer.set(ns);
		// Removes at most one entry; popping a namespace that is not present changes nothing.
		for (int i = usedNs.size() - 1; i >= 0; i--) 
		{
			if (buffer.contentEquals(usedNs.get(i))) 
			{
				usedNs.removeAt(i);
				break;
			}
		}
	}

	public void copyNamespaces(NamespaceList dest) 
	{
		// dest is cleared first, so it ends up holding exactly the used namespaces, in order.
		dest.clear();
		for (int i = 0; i < usedNs.size(); i++)
		{
			dest.add(usedNs.get(i));
		}
	}

	public String toString() 
	{
		ByteBuffer buff = new ByteBuffer();
		buff.set("XmlElementId:");
		buff.append(elementId + "");
		buff.append(" UsedNS:");
		buff.append(usedNs.toString());
		buff.append(" EleNS:");
		buff.append(elementNs.toString());

		return buff.toString();
	}

	private int elementId;
	private NamespaceList elementNs = new NamespaceList();//Current element namespace
	private NamespaceList attrNs = new NamespaceList();//Current attribute namespace
	private NamespaceList usedNs = new NamespaceList();//Namespaces that are used by the current element
}
