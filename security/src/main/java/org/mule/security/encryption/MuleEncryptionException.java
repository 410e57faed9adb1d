package org.mule.security.encryption;

/**
 * Thrown when data could not be encrypted or decrypted.
 */
public class MuleEncryptionException extends Exception
{

    /**
     * Keeps the underlying crypto or I/O failure as the cause.
     */
    public MuleEncryptionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
