/*
 * Builds a secret key from a fixed string and uses it for both encryption and decryption.
 */
package org.mule.security.utils.keyfactories;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * One secret key, made of the key string's bytes, for both directions.
 */
public class SymmetricEncryptionKeyFactory implements EncryptionKeyFactory
{

    private String algorithm;
    private String key;

    public SymmetricEncryptionKeyFactory(String algorithm, String key)
    {
        this.algorithm = algorithm;
        this.key = key;
    }

    @Override
    public Key buildEncryptionKey()
    {
        // A new spec is built on every call from the string's bytes in the default charset. For
        // example, "0123456789abcdef" gives 16 bytes, which is an AES-128 key.
        return new SecretKeySpec(key.getBytes(), algorithm);
    }

    @Override
    public Key buildDecryptionKey()
    {
        return buildEncryptionKey();
    }
}
