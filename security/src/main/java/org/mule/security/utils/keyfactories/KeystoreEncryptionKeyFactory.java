package org.mule.security.utils.keyfactories;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;

import org.mule.util.IOUtils;

/**
 * Keys from a keystore read as a class path resource: a JCEKS secret key for both directions when
 * symmetric, else from a JKS the private key to encrypt (sign) with and its certificate's public
 * key to decrypt (validate) with.
 */
public class KeystoreEncryptionKeyFactory implements EncryptionKeyFactory
{

    private String keystore;
    private String keystorePassword;
    private String keyPassword;
    private String key;
    private boolean symmetric;

    public KeystoreEncryptionKeyFactory(String keystore, String keystorePassword, String keyPassword, String key, boolean symmetric)
    {
        this.keystore = keystore;
        this.keystorePassword = keystorePassword;
        this.keyPassword = keyPassword;
        this.key = key;
        this.symmetric = symmetric;
    }

    @Override
    public Key buildEncryptionKey()
    {
        try
        {
            // The keystore is read again on every call. getKey returns null rather than throwing
            // when the alias is unknown.
            return loadKeystore().getKey(key, keyPassword.toCharArray());
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not read the key from the keystore", e);
        }
    }

    @Override
    public Key buildDecryptionKey()
    {
        if (symmetric)
        {
            // A JCEKS secret key entry has no certificate, so the same secret key is returned for
            // decryption.
            return buildEncryptionKey();
        }
        try
        {
            // An unknown alias gives a null certificate. The resulting NullPointerException is
            // reported as a certificate read error.
            return loadKeystore().getCertificate(key).getPublicKey();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not read the certificate from the keystore", e);
        }
    }

    private KeyStore loadKeystore() throws Exception
    {
        // The store type depends on symmetric: JKS cannot hold secret keys, so secret keys are
        // read from JCEKS.
        KeyStore ks = KeyStore.getInstance(symmetric ? "JCEKS" : "JKS");
        try (InputStream in = IOUtils.getResourceAsStream(keystore, getClass()))
        {
            ks.load(in, keystorePassword.toCharArray());
        }
        return ks;
    }
}
