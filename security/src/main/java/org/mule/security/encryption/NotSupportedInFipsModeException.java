package org.mule.security.encryption;

/**
 * Tells that an algorithm could not be found while running in FIPS mode.
 */
public class NotSupportedInFipsModeException extends Exception
{

    /**
     * The signers pass the original NoSuchAlgorithmException as the cause.
     */
    public NotSupportedInFipsModeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
