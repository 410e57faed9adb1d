/*
 * Checks that the signers from DataSignatureAlgorithm accept their own signatures and reject
 * changed data. It covers both RSA and HMAC, with keys given as text and keys read from keystores.
 */
package org.mule.security.signature.data.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.mule.security.signature.data.DigitalSigner;
import org.mule.security.signature.data.Signer;

public class DataSignatureAlgorithmTest
{

    private final byte[] data = "Hello, Mule".getBytes(StandardCharsets.UTF_8);

    /**
     * Validates from both a byte array and a stream, then checks that data with one added
     * character is rejected by returning false rather than throwing.
     */
    private void assertValidates(Signer signer, String signature)
    {
        assertTrue(signer.validateSignature(data, signature));
        assertTrue(signer.validateSignature(new ByteArrayInputStream(data), signature));
        assertFalse(signer.validateSignature("Hello, Mule!".getBytes(StandardCharsets.UTF_8), signature));
    }

    @Test
    public void digitalSignaturesFromPlainKeysAndFromTheKeystore() throws Exception
    {
        DataSignatureAlgorithm algorithm = DataSignatureAlgorithm.RIPEMD160WithRSAEncryption;
        // A fresh key pair on each run. The private key's encoded form is the text key that signs,
        // and the public key's is the text key that validates.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String signature = algorithm.getPlainSigner(Base64.toBase64String(keyPair.getPrivate().getEncoded())).sign(data);
        assertValidates(algorithm.getPlainSigner(Base64.toBase64String(keyPair.getPublic().getEncoded())), signature);

        // The keystore and key are read under alias "rsa", and a signature made from a stream must
        // validate from bytes too.
        Signer keystoreSigner = algorithm.getKeystoreSigner("keystore.jks", "storepass", "keypass", "rsa");
        assertValidates(keystoreSigner, keystoreSigner.sign(new ByteArrayInputStream(data)));
    }

    @Test
    public void hmacSignaturesFromPlainKeysAndFromTheKeystore()
    {
        DataSignatureAlgorithm algorithm = DataSignatureAlgorithm.HmacSHA256;
        Signer plainSigner = algorithm.getPlainSigner("a shared secret");
        assertValidates(plainSigner, plainSigner.sign(data));
        // A null signature returns false rather than throwing.
        assertFalse(plainSigner.validateSignature(data, null));

        // HMAC keys are read from a JCEKS store rather than the JKS one.
        Signer keystoreSigner = algorithm.getKeystoreSigner("hmac.jceks", "storepass", "keypass", "hmac");
        assertValidates(keystoreSigner, keystoreSigner.sign(new ByteArrayInputStream(data)));
    }

    @Test
    public void digitalSignerRefusesAnUnknownAlgorithm()
    {
        try
        {
            // The algorithm lookup fails at sign before the null key is ever used, and the
            // RuntimeException names the algorithm.
            new DigitalSigner("NoSuchAlgorithm", null).sign(data);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("Could not find digital signature algorithm 'NoSuchAlgorithm'.", e.getMessage());
        }
    }
}
