package motive.utilities;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * ResourceBundle that is empty.  This can be used to have a bundle set, as opposed to null.
 * Every lookup returns a placeholder naming the missing file and the requested key.
 */

public class EmptyResourceBundle extends ResourceBundle
{
    public EmptyResourceBundle()
    {
    }

    /**
     * Never returns null, so getString does not throw MissingResourceException. With
     * setMissingFileName("Foo"), key "bar" yields "?'Foo.bar'", and "?'null.bar'" before any file
     * name is set.
     */
    public Object handleGetObject(String key)
    {
        return "?'"+ fileNotFound + "." + key + "'";
    }

    public Enumeration getKeys()
    {
        return null;
    }

    public void setMissingFileName(String s)
    {
        fileNotFound = s;
    }

    String fileNotFound = null;

}
