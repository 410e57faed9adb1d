// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.util;

public class SecurityUtils
{

    /**
     * True when the runtime was started with -Dmule.security.model=fips140-2.
     */
    public static boolean isFipsSecurityModel()
    {
        return "fips140-2".equals(System.getProperty("mule.security.model"));
    }
}
