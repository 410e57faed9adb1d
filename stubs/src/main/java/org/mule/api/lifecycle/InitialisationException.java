// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.api.lifecycle;

public class InitialisationException extends Exception
{

    public InitialisationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
