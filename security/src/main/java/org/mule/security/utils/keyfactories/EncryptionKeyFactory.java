package org.mule.security.utils.keyfactories;

import java.security.Key;

/**
 * Builds the key that encrypts or signs, and the key that decrypts or validates.
 */
public interface EncryptionKeyFactory
{

    Key buildEncryptionKey();

    /**
     * Symmetric implementations return the same key from both methods.
     */
    Key buildDecryptionKey();
}
