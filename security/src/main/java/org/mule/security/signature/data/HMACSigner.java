/*
 * Computes and checks HMAC signatures with javax.crypto.Mac, returning them as Base64 text. Each
 * sign call builds a new Mac keyed from the factory's encryption key. Validation reuses sign, so
 * any failure there surfaces as an exception rather than a false result. Stream input is read in
 * 1024-byte chunks to the end and is not closed.
 */
package org.mule.security.signature.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

import org.bouncycastle.util.encoders.Base64Encoder;
import org.mule.security.encryption.NotSupportedInFipsModeException;
import org.mule.security.utils.AESFactory;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;
import org.mule.util.IOUtils;

/**
 * <p>Implementation of a {@link Signer} that generates a signature using HMAC</p>
 *
 * HMAC signer: validation recomputes the MAC over the data and compares Base64 strings, so one
 * key serves both sign and validate.
 */
public class HMACSigner implements Signer
{

    private String signatureAlgorithm;
    private EncryptionKeyFactory factory;

    public HMACSigner(String signatureAlgorithm, EncryptionKeyFactory factory)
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
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            Mac mac = getMac();
            // For example, HmacSHA256 yields 32 bytes, which encode to 44 Base64 characters
            // including one '=' pad.
            byte[] hmacData = mac.doFinal(data);

            new Base64Encoder().encode(hmacData,0, hmacData.length, bout);

            // The encoder writes only ASCII, so UTF-8 decoding reproduces the Base64 text exactly.
            return bout.toString("UTF-8");
        }
        catch (Exception e)
        {
            // Also catches the RuntimeException from getMac, so a missing algorithm arrives nested
            // one level deeper under this message.
            throw new RuntimeException("Could not sign your data", e);
        }
        finally
        {
            IOUtils.closeQuietly(bout);
        }
    }

    /**
     * The key is built outside the try, so InvalidKeyException and factory failures pass straight
     * to the caller's handler; only NoSuchAlgorithmException goes through wrap.
     */
    private Mac getMac() throws InvalidKeyException
    {
        Key secretKey = factory.buildEncryptionKey();
        try
        {
            Mac mac  = Mac.getInstance(signatureAlgorithm);
            mac.init(secretKey);
            return mac;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw wrap(e);
        }
    }

    /**
     * Uses the same message scheme as DigitalSigner but names the HMAC algorithm; with FIPS on,
     * NotSupportedInFipsModeException sits between the RuntimeException and the original
     * exception.
     */
    private RuntimeException wrap(NoSuchAlgorithmException e)
    {
        if (AESFactory.isFipsEnabled())
        {
            return new RuntimeException("Could not sign data",
                                                        new NotSupportedInFipsModeException(String.format("Could not find HMAC signature algorithm '%s'. You're running in FIPS mode " +
                                                                                                          " so please verify that algorithm is compliant with FIPS.",
                                                                                                          signatureAlgorithm), e));
        }
        return new RuntimeException(String.format("Could not find HMAC signature algorithm '%s'.", signatureAlgorithm), e);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String sign(InputStream stream)
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            Mac mac = getMac();
            byte[] buffer = new byte[1024];
            int read = -1;

            // Reads until end of stream; the stream is left open at its end.
            while ((read = stream.read(buffer,0,buffer.length)) != -1)
            {
                mac.update(buffer,0,read);
            }

            byte[] hmacData = mac.doFinal();

            new Base64Encoder().encode(hmacData,0, hmacData.length, bout);

            return bout.toString("UTF-8");
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not sign your data", e);
        }
        finally
        {
            IOUtils.closeQuietly(bout);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSignature(byte[] data, String expectedSignature)
    {
        // Any failure in sign throws rather than returning false.
        String signature = sign(data);
        return signaturesMatch(signature, expectedSignature);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSignature(InputStream stream, String expectedSignature)
    {
        // sign reads the stream to its end, so the stream is left exhausted after validation.
        String signature = sign(stream);
        return signaturesMatch(signature, expectedSignature);
    }

    private static boolean signaturesMatch(String signature, String expectedSignature)
    {
        // A null expected signature counts as a mismatch rather than an error.
        if (expectedSignature == null)
        {
            return false;
        }
        // Both strings are compared as UTF-8 bytes with MessageDigest.isEqual; differing lengths
        // give false.
        return MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), expectedSignature.getBytes(StandardCharsets.UTF_8));
    }
}
