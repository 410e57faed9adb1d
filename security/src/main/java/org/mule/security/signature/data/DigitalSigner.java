/*
 * Produces and checks public-key signatures through java.security.Signature. Every call creates a
 * new Signature via AESFactory and rebuilds the key from the factory, so no state is kept between
 * calls. The byte-array and stream variants differ only in how data is fed in: the stream variants
 * read 1024-byte chunks to the end of the stream without closing it. Any failure becomes a
 * RuntimeException; only a missing algorithm while signing gets a message naming the algorithm,
 * plus a FIPS hint when FIPS mode is on.
 */
package org.mule.security.signature.data;

import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import org.bouncycastle.util.encoders.Base64;
import org.mule.security.encryption.NotSupportedInFipsModeException;
import org.mule.security.utils.AESFactory;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;

/**
 * <p>{@link Signer} implementation for digital signatures</p>
 *
 * Signs with the private key from buildEncryptionKey and verifies with the public key from
 * buildDecryptionKey. Signatures travel as Base64 text.
 */
public class DigitalSigner implements Signer
{

    private String signatureAlgorithm;
    private EncryptionKeyFactory factory;

    public DigitalSigner(String signatureAlgorithm, EncryptionKeyFactory factory)
    {
        this.signatureAlgorithm = signatureAlgorithm;
        this.factory = factory;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String sign(byte[] data)
    {
        try
        {
            Signature signature = getSignature();

            Key privateKey = factory.buildEncryptionKey();

            // The factory must return a PrivateKey here; any other key type fails the cast and is
            // reported as a signing failure.
            signature.initSign((PrivateKey)privateKey,new SecureRandom());

            signature.update(data);

            // For example, SHA256withRSA with a 2048-bit key yields 256 bytes, which encode to 344
            // Base64 characters.
            byte[] sigBytes = signature.sign();

            byte[] encode = Base64.encode(sigBytes);

            return new String(encode);

        }
        catch (NoSuchAlgorithmException e)
        {
            throw wrap(e);
        }
        catch (Exception e)
        {
            // Also reached by NoSuchProviderException, a wrong key type or a stream read error.
            throw new RuntimeException("Could not sign the data ", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String sign(InputStream stream)
    {
        try
        {
            Signature signature = getSignature();

            Key privateKey = factory.buildEncryptionKey();

            signature.initSign((PrivateKey)privateKey, new SecureRandom());

            byte[] buffer = new byte[1024];
            int read = -1;

            // Reads until read returns -1; the stream is left open at its end.
            while ((read = stream.read(buffer, 0, buffer.length)) != -1)
            {
                signature.update(buffer,0,read);
            }

            byte[] sigBytes = signature.sign();
            byte[] encode = Base64.encode(sigBytes);

            return new String(encode);

        }
        catch (NoSuchAlgorithmException e)
        {
            throw wrap(e);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not sign the data ", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSignature(byte[] data, String expectedSignature)
    {
        try
        {
            Signature signature = getSignature();
            Key publicKey = factory.buildDecryptionKey();
            // Needs a PublicKey from buildDecryptionKey; any other key type fails the cast.
            signature.initVerify((PublicKey)publicKey);
            signature.update(data);

            // Returns false for a signature that decodes but does not match; a signature that
            // cannot be decoded or parsed throws instead.
            return signature.verify(Base64.decode(expectedSignature));
        }
        catch (Exception e)
        {
            // A missing algorithm also lands here, without the FIPS hint that sign adds.
            throw new RuntimeException("Could not validate the signature", e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSignature(InputStream stream, String expectedSignature)
    {
        try
        {
            Signature signature = getSignature();
            Key publicKey = factory.buildDecryptionKey();
            signature.initVerify((PublicKey)publicKey);

            byte[] buffer = new byte[1024];
            int read = -1;
            while ((read = stream.read(buffer, 0, buffer.length)) != -1)
            {
                signature.update(buffer,0,read);
            }

            return signature.verify(Base64.decode(expectedSignature));

        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not validate the signature", e);
        }

    }

    /**
     * With FIPS on, the result nests three levels: a RuntimeException, then
     * NotSupportedInFipsModeException, then the original exception. Otherwise, for SHA256withRSA
     * for example, the message reads "Could not find digital signature algorithm 'SHA256withRSA'."
     */
    private RuntimeException wrap(NoSuchAlgorithmException e)
    {
        if (AESFactory.isFipsEnabled())
        {
            return new RuntimeException("Could not sign data", 
                                                        new NotSupportedInFipsModeException(String.format("Could not find digital signature algorithm '%s'. You're running in FIPS mode " +
                                                                                                          " so please verify that algorithm is compliant with FIPS.",
                                                                                                          signatureAlgorithm), e));
        }
        return new RuntimeException(String.format("Could not find digital signature algorithm '%s'.", signatureAlgorithm), e);
    }

    /**
     * Delegates the lookup to AESFactory; a NoSuchProviderException it throws skips wrap and
     * reaches the generic handlers.
     */
    private Signature getSignature() throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return AESFactory.getSignature(signatureAlgorithm);
    }
}
