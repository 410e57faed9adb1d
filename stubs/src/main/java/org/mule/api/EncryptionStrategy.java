// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.api;

import java.io.InputStream;

import org.mule.api.security.CryptoFailureException;

public interface EncryptionStrategy
{

    InputStream encrypt(InputStream data, Object info) throws CryptoFailureException;

    InputStream decrypt(InputStream data, Object info) throws CryptoFailureException;
}
