package org.mule.security.signature.data;

import java.io.InputStream;

/**
 * <p>Interface for objects that sign data</p>
 *
 */
public interface Signer
{

    /**
     * Builds the signature for the given byte[]
     *
     * @param data the raw data
     * @return the data signature
     */
    String sign(byte[] data);


    /**
     * Builds the signature for the data in an inputStream
     *
     * @param stream an {@link InputStream} pointing to the data
     * @return the data signature
     */
    String sign(InputStream stream);


    /**
     * Validates that a given signature matches a corresponding data byte[]
     *
     * @param data the data to validate
     * @param expectedSignature the supposed signature of <code>data</code>
     * @return true if the signature matches
     */
    boolean validateSignature(byte[] data, String expectedSignature);


    /**
     * Validates that a given signature matches a corresponding {@link InputStream}
     *
     * @param data a pointer to the data to validate
     * @param expectedSignature the supposed signature of <code>data</code>
     * @return true if the signature matches
     */
    boolean validateSignature(InputStream data, String expectedSignature);
}
