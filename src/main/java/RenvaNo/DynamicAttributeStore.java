/*
 * Adapts an Operation to the attribute store interface. Reads go through source.getValues and
 * writes go through source.setValue, so the store holds no values of its own. Indexed reads are
 * 1-based in the public methods and 0-based in valueAt. setValues, setString and setIfPresent
 * swallow ServiceException, setValue and removeValue pass it on, and appendValue throws every
 * time.
 */
package RenvaNo;

import java.util.HashMap;
import java.util.Vector;

public class DynamicAttributeStore extends AbstractAttributeStore
    {
        Operation source = null;
        /**
         * The constructor overwrites this default with the source's name, which appendValue puts
         * in its error message.
         */
        public String tempName = "_dyntemp";

        public DynamicAttributeStore(Operation source)
        {
            this.source = source;
            // A null source fails here with a NullPointerException.
            this.tempName = source.getName();
        }

        /**
         * A negative index means the single value and fails when there are several. An index past
         * the end gives null, so index 2 on values [a, b] returns null.
         */
        private Object valueAt(String paramName, int rIdx) throws ServiceException
        {
            Vector values = source.getValues(paramName);
            if (asVector(values) == null)
            {
                return null;
            }
            if ((values.size() > 1) && (rIdx < 0))
            {
                throw new ServiceException(
                    "rsb:item", "More than one value is available for the attribute '" +
                                paramName +
                                "'. Please be explicit by using a name of the form attrname#1.");
            }
            if (rIdx < 0)
            {
                rIdx = 0;
            }
            return (rIdx < values.size()) ? values.get(rIdx) : null;
        }

        @Override
        public String getStringAt(String name, boolean constant, int rIdx) throws ServiceException
        {
            // Callers pass 1 for the first value, and 0 or a negative index is rejected before the
            // decrement. For example, index 2 on values [a, b] returns "b".
            if (rIdx <= 0)
            {
                throw new ServiceException(
                    "rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
            }
            rIdx--; // need to switch from 1 based indexing to 0...
            Object v = valueAt(name, rIdx);
            return (v == null) ? null : v.toString();
        }

        @Override
        public int countValues(String paramName, boolean constant) throws ServiceException
        {
            // A name with no values counts as 0 instead of failing.
            Vector values = source.getValues(paramName);
            if (values == null)
            {
                return 0;
            }
            else
            {
                return values.size();
            }
        }

        @Override
        public String getString(String paramName, boolean constant) throws ServiceException
        {
            // Index 1 reads the first value, and an absent attribute gives null.
            return getStringAt(paramName, constant, 1);
        }

        @Override
        public Vector getValues(String paramName, boolean constant)
        {
            try
            {
                // A ServiceException from the source becomes a null result.
                return asVector(source.getValues(paramName));
            }
            catch (ServiceException ex)
            {
                return null;
            }
        }

        @Override
        public void setValues(String name, Vector vecVal)
        {
            // Only the first element is written, and it is cast to String. A null or empty vector
            // changes nothing, and a failure in the source is ignored.
            if ((vecVal != null) && (vecVal.size() > 0))
            {
                try
                {
                    source.setValue(name, (String) vecVal.elementAt(0));
                }
                catch (ServiceException ex)
                { }
            }
        }

        @Override
        public void setString(String paramName, String value)
        {
            try
            {
                source.setValue(paramName, value);
            }
            catch (ServiceException ex)
            { }
        }

        @Override
        public Vector listNames(String wildcard, boolean constant)
        {
            if (wildcard == null)
            {
                // A null pattern matches every name.
                wildcard = "*";
            }
            String[] list = source.getNames();
            Vector ret = new Vector();
            // A null names array from the source gives an empty result.
            for (int i = 0; (list != null) && (i < list.length); i++)
            {
                String entry = list[i];
                if (TypeHelper.matchesWildcard(entry, wildcard))
                {
                    ret.add(entry);
                }
            }
            return ret;
        }

        @Override
        public void clearValue(String component, String value)
        {
            // no-op
        }

        @Override
        public void ignoreValue(String component, String value)
        {
            // no-op
        }

        @Override
        public boolean setIfPresent(String paramName, String value)
        {
            // Returns true when the source accepted the value and false when it threw
            // ServiceException.
            try
            {
                source.setValue(paramName, value);
                return true;
            }
            catch (ServiceException ex)
            { }
            return false;
        }

        @Override
        public void setValue(String name, String value) throws ServiceException
        {
            source.setValue(name, value);
        }

        @Override
        public void appendValue(String name, String value) throws ServiceException
        {
            // Appending is never supported, and the message names the source through tempName.
            throw new ServiceException("rsb:item", "appendAttr operation is not supported by " + tempName);
        }

        @Override
        public String getRawValue(String paramName)
        {
            return null; // not supported
        }

        @Override
        public void removeValue(String name) throws ServiceException
        {
            // Removal writes null through the source.
            source.setValue(name, null);
        }

        @Override
        public HashMap allNames()
        {
            // Each call returns a new empty map.
            return new HashMap(); // not supported
        }

        private static Vector asVector(Vector v)
        {
            // Returns its argument unchanged, so the test in valueAt is a plain null check.
            return v;
        }
    };
