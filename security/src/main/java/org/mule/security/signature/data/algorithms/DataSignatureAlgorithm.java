/*
 * Maps each supported data-signature algorithm to the factory that builds its signer, the key
 * algorithm name given to key factories, and whether its key is symmetric. A caller picks a
 * constant and asks it for a signer backed either by a keystore or by a plain key string. Both
 * paths build an encryption key factory and hand it to the constant's signer factory.
 */
package org.mule.security.signature.data.algorithms;

import org.mule.security.signature.data.Signer;
import org.mule.security.signature.data.factories.DigitalSignerFactory;
import org.mule.security.signature.data.factories.HMACSignerFactory;
import org.mule.security.signature.data.factories.SignerFactory;
import org.mule.security.utils.keyfactories.AsymmetricEncryptionKeyFactory;
import org.mule.security.utils.keyfactories.KeystoreEncryptionKeyFactory;
import org.mule.security.utils.keyfactories.SymmetricEncryptionKeyFactory;

public enum DataSignatureAlgorithm
{
    /**
     * RSA entries give the signer factory the full signature name but give key factories only
     * "RSA"; the false flag sends getPlainSigner down the asymmetric branch.
     */
    MD2WithRSAEncryption(new DigitalSignerFactory("MD2WithRSAEncryption"), "RSA", false),
    MD4WithRSAEncryption(new DigitalSignerFactory("MD4WithRSAEncryption"), "RSA", false),
    MD5WithRSAEncryption(new DigitalSignerFactory("MD5WithRSAEncryption"), "RSA", false),
    RIPEMD128WithRSAEncryption(new DigitalSignerFactory("RIPEMD128WithRSAEncryption"), "RSA", false),
    RIPEMD160WithRSAEncryption(new DigitalSignerFactory("RIPEMD160WithRSAEncryption"), "RSA", false),
    RIPEMD256WithRSAEncryption(new DigitalSignerFactory("RIPEMD256WithRSAEncryption"), "RSA", false),
    SHA1WithRSAEncryption(new DigitalSignerFactory("SHA1WithRSAEncryption"), "RSA", false),
    SHA224WithRSAEncryption(new DigitalSignerFactory("SHA224WithRSAEncryption"), "RSA", false),
    SHA256WithRSAEncryption(new DigitalSignerFactory("SHA256WithRSAEncryption"), "RSA", false),
    SHA512WithRSAEncryption(new DigitalSignerFactory("SHA512WithRSAEncryption"), "RSA", false),
    /**
     * HMAC entries use one name for both signing and key creation and are flagged symmetric.
     */
    HmacSHA1(new HMACSignerFactory("HmacSHA1"), "HmacSHA1", true),
    HmacSHA256(new HMACSignerFactory("HmacSHA256"), "HmacSHA256", true),
    HmacSHA384(new HMACSignerFactory("HmacSHA384"), "HmacSHA384", true),
    HmacSHA512(new HMACSignerFactory("HmacSHA512"), "HmacSHA512", true),
    HmacMD5(new HMACSignerFactory("HmacMD5"), "HmacMD5", true);

    private SignerFactory factory;
    private String algorithm;
    private boolean symmetric;

    private DataSignatureAlgorithm(SignerFactory factory, String algorithm, boolean symmetric)
    {
        this.factory = factory;
        this.algorithm = algorithm;
        this.symmetric = symmetric;
    }

    /**
     * The symmetric flag is passed on so the keystore key factory knows which kind of key this
     * algorithm needs.
     */
    public Signer getKeystoreSigner(String keystorePath, String keystorePassword, String keyPassword, String key)
    {
        return factory.create(new KeystoreEncryptionKeyFactory(keystorePath, keystorePassword, keyPassword, key, symmetric));
    }

    /**
     * Picks the key factory by the symmetric flag: HmacSHA256 gives
     * SymmetricEncryptionKeyFactory("HmacSHA256", key), while SHA256WithRSAEncryption gives
     * AsymmetricEncryptionKeyFactory("RSA", key, false).
     */
    public Signer getPlainSigner(String key)
    {
        if (symmetric)
        {
            return factory.create(new SymmetricEncryptionKeyFactory(algorithm, key));
        }
        else
        {
            return factory.create(new AsymmetricEncryptionKeyFactory(algorithm, key, false));
        }
    }
}
