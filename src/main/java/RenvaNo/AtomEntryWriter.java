/*
 * Streams rows as Atom XML into the inherited output buffer. The first writeRow call writes the
 * XML declaration and opens the root element, which declares the Atom namespace and an m: metadata
 * namespace. After that, each row becomes one element with a child per property. A property holds
 * escaped text, or is an empty element with an m:null marker when its value is null.
 */
package RenvaNo;

import java.util.Vector;

public class AtomEntryWriter extends OutputFormatter
{
	protected boolean		 initialized	= false;
	/**
	 * Counts rows written since the last flush, not the total: it goes back to 0 after each flush.
	 */
	protected int			 rowCount		= 0;

	@Override
	public void writeRow(RequestParameters c, AbstractAttributeStore row) throws ServiceException
	{
		if (!initialized)
		{
			writeHeader();
			initialized = true;
		}
		writeProperties(row);
		rowCount++;

		// The check runs after the increment, so the 151st row triggers a flush; the buffer never
		// holds more than 151 row elements.
		if (rowCount > 150)
		{
			flush(c);
			rowCount = 0;
		}
	}

	protected void writeHeader()
	{
		output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");

		String str = "";
		str += "<" + elementName + " xmlns=\"" + "http://www.w3.org/2005/Atom" + "\" ";
		output.append(str);

		str = "";
		str += "xmlns:m=\"" + getNamespace() + "\" >\r\n";
		output.append(str);
	}

	protected void writeProperties(AbstractAttributeStore row) throws ServiceException
	{
		String metadata = "\"" + schemaName + "." + elementName + "Output\"";
		output.append(indent + "<element m:type=" + metadata + ">\r\n");
		// When the column list covers all columns, names come from the row itself and attributes
		// ending in "@type" are skipped. Otherwise only the configured columns are written, in
		// their listed order.
		if (includesAll(this.columns))
		{
			int anInt = 0;
			Vector names = row.getAttributeNames("*", false);
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.get(i);
				if (name.endsWith("@type"))
					continue;
				String value = row.getValue(name);
				if (value != null)
				{
					output.append(innerIndent + "<" + name + ">");
					output.append(StringUtils.escapeXml(value));
					output.append("</" + name + ">\r\n");
				}
				else
				{
					output.append(innerIndent + "<" + name + " m:null=\"true\"/>\r\n");
				}
				anInt++;
			}
		}
		else
		{
			for (int i = 0; i < this.columns.items.size(); i++)
			{
				OutputColumn element = (OutputColumn) this.columns.items.get(i);
				String name = element.columnName;
				String value = row.getValue(name);
				if (value != null)
				{
					output.append(innerIndent + "<" + name + ">");
					output.append(StringUtils.escapeXml(value));
					output.append("</" + name + ">\r\n");
				}
				else
				{
					output.append(innerIndent + "<" + name + " m:null=\"true\"/>\r\n");
				}
			}
		}
		output.append(indent + "</element>\r\n");
	}
}
