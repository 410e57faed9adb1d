// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.util;

import java.io.InputStream;

public class IOUtils extends org.apache.commons.io.IOUtils
{

    /**
     * Finds a resource on the class path through the calling class's class loader; null when there
     * is none.
     */
    public static InputStream getResourceAsStream(String resourceName, Class<?> callingClass)
    {
        return callingClass.getClassLoader().getResourceAsStream(resourceName);
    }
}
