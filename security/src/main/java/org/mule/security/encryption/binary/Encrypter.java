package org.mule.security.encryption.binary;

import java.io.InputStream;
import java.io.OutputStream;

import org.mule.security.encryption.MuleEncryptionException;

/**
 * Encrypts and decrypts binary data, as byte arrays or from one stream into another.
 */
public interface Encrypter
{

    byte[] encrypt(byte[] data) throws MuleEncryptionException;

    /**
     * Stream variants write the result into out. Closing in or out is left to each implementation.
     */
    void encrypt(InputStream in, OutputStream out) throws MuleEncryptionException;

    byte[] decrypt(byte[] data) throws MuleEncryptionException;

    void decrypt(InputStream in, OutputStream out) throws MuleEncryptionException;
}
