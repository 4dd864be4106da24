/*
 * Joins appended values into one delimited string. Each value is turned into text if it is not
 * already a string, and null values are skipped. Every value after the first is preceded by a
 * delimiter taken from the first attribute, or by a comma. The buffer stays null until the first
 * non-null append, so isNull and getValue report null until then. copy duplicates the current
 * text, and clear returns the object to that null state.
 */
package RenvaNo;

import java.util.List;

class ConcatenatedValue extends ValueBase
{

    public ConcatenatedValue()
    {
        super(null);
    }

    /**
     * A null node yields null, which append treats as "nothing to add". A string-typed node is
     * returned as is, and any other type goes through the context's text converter.
     */
    private String extractValue(ValueNode value, EvalContext parentCtx)
    {
        if(value.isNull())
            return null;
        // non-string values are converted to text first
        if(value.getType() != DataTypes.stringType.code.getValue())
        {
            return parentCtx.getConverter(true).toText(value.getValue());
        } else
        {
            return (String)value.getValue();
        }
    }

    public void append(ValueNode contents, List<ValueNode> attrs, EvalContext parentCtx)
    {
        String value = extractValue(contents, parentCtx);
        if(value == null)
            return;
        // The first kept value starts the buffer with no delimiter. For example, appending "a",
        // "b" and "c" with no attributes gives "a,b,c".
        if(buffer == null)
            buffer = new StringBuilder();
        else
        {
            String delimiter = null;
            if(attrs != null && attrs.size() > 0)
            {
                // If the first attribute is a null node, the comma is used. An empty string
                // attribute gives an empty delimiter, so values are joined directly.
                delimiter = extractValue(attrs.get(0), parentCtx);
                if(delimiter == null)
                    delimiter = ",";
            }
            buffer.append(delimiter == null ? "," : delimiter);
        }
        buffer.append(value);
    }

    @Override
    protected ValueBase copy()
    {
        ConcatenatedValue clone = new ConcatenatedValue();
        if(buffer != null)
            clone.buffer = new StringBuilder(buffer.toString());
        return clone;
    }

    @Override
    protected void clear()
    {
        buffer = null;
    }

    @Override
    public boolean isNull()
    {
        return buffer == null;
    }

    @Override
    public void setValue(Object obj)
    {
    }

    @Override
    public Object getValue()
    {
        return isNull() ? null : buffer.toString();
    }

    private StringBuilder buffer;
}
