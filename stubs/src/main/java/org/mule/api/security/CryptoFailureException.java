// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.api.security;

public class CryptoFailureException extends Exception
{

    public CryptoFailureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
