package org.mule.security.utils.keyfactories;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * The key is Base64 text: a PKCS#8 private key or an X.509 public key. With usePublicKeyToEncrypt
 * the public key encrypts and the private key decrypts; without it the private key encrypts (signs)
 * and the public key decrypts (validates).
 */
public class AsymmetricEncryptionKeyFactory implements EncryptionKeyFactory
{

    private String algorithm;
    /**
     * Only one key string is held, so it must match the format of the direction it is used for.
     * The other build method would parse it in the wrong format and throw.
     */
    private String key;
    private boolean usePublicKeyToEncrypt;

    public AsymmetricEncryptionKeyFactory(String algorithm, String key, boolean usePublicKeyToEncrypt)
    {
        this.algorithm = algorithm;
        this.key = key;
        this.usePublicKeyToEncrypt = usePublicKeyToEncrypt;
    }

    @Override
    public Key buildEncryptionKey()
    {
        return usePublicKeyToEncrypt ? publicKey() : privateKey();
    }

    @Override
    public Key buildDecryptionKey()
    {
        return usePublicKeyToEncrypt ? privateKey() : publicKey();
    }

    private Key privateKey()
    {
        try
        {
            // The key is decoded and rebuilt on every call, not cached.
            return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not build the private key", e);
        }
    }

    private Key publicKey()
    {
        try
        {
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not build the public key", e);
        }
    }
}
