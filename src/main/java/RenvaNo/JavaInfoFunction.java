/*
 * Returns a Java runtime or operating-system property chosen by the first entry of args. The
 * selector is matched ignoring case and may be version, osversion, osname, username or
 * majorversion. The arg parameter is not used. A missing, empty or unknown selector yields the
 * literal "java".
 */
package RenvaNo;

import java.util.Properties;

public class JavaInfoFunction extends SingleValueFormatter implements StringFunction
{

    @Override
    public String formatValue(String arg, String[] args) throws ServiceException
    {
        String what = "java";
        if (args.length < 1)
        {
            return what;
        }
        what = args[0];
        if (StringHelper.isEmpty(what))
        {
            return "java";
        }
        // These are standard JVM system properties. If one is unset, getProperty returns null and
        // so does this method.
        Properties p = System.getProperties();

        String w = what.toLowerCase();

        if (w.equals("version"))
        {
            return p.getProperty("java.version");

        }
        else
            if (w.equals("osversion"))
            {
                return p.getProperty("os.version");
            }
            else
                if (w.equals("osname"))
                {
                    return p.getProperty("os.name");
                }
                else
                    if (w.equals("username"))
                    {
                        return p.getProperty("user.name");
                    }
                    else
                        if (w.equals("majorversion"))
                        {
                            return p.getProperty("java.specification.version");
                        }
                        else
                        {
                            return "java";
                        }
    }

}
