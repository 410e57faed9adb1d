/*
 * Signs with PGPSigner in both output modes and validates the result from bytes and from streams.
 * It also checks that one signer can be used repeatedly and from many threads, and how it fails
 * with a foreign key or no alias id. It reuses the key ring constants from PGPEncrypterTest.
 */
package org.mule.security.signature.pgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mule.security.encryption.binary.pgp.PGPEncrypterTest.ALIAS_ID;
import static org.mule.security.encryption.binary.pgp.PGPEncrypterTest.PASSPHRASE;
import static org.mule.security.encryption.binary.pgp.PGPEncrypterTest.PUBLIC_KEYS;
import static org.mule.security.encryption.binary.pgp.PGPEncrypterTest.SECRET_KEYS;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openpgp.PGPException;
import org.junit.Test;
import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.security.signature.pgp.algorithms.PGPSignatureAlgorithm;

public class PGPSignerTest
{

    // a secret key of the ring whose public key is not in the public key ring
    private static final String FOREIGN_ALIAS_ID = "CE7D5C93E6E3ACD5";

    private final byte[] data = "Hello, Mule".getBytes(StandardCharsets.UTF_8);

    /**
     * Every signer here uses SHA256, so only the alias id and the output mode vary.
     */
    private PGPSigner signer(String aliasId, PGPOutputMode outputMode)
    {
        return new PGPSigner(PUBLIC_KEYS, SECRET_KEYS, aliasId, PASSPHRASE, PGPSignatureAlgorithm.SHA256, outputMode);
    }

    @Test
    public void signsAndValidatesBytesAndStreamsInEachMode() throws Exception
    {
        for (PGPOutputMode mode : PGPOutputMode.values())
        {
            PGPSigner signer = signer(ALIAS_ID, mode);
            // ISO-8859-1 maps each byte to exactly one char and back, so even BINARY signatures
            // survive being turned into a String and back to a stream.
            String signature = IOUtils.toString(signer.sign(data), StandardCharsets.ISO_8859_1);
            // Only ARMOR output starts with the armor header.
            assertEquals(mode == PGPOutputMode.ARMOR, signature.startsWith("-----BEGIN PGP SIGNATURE-----"));
            assertTrue(signer.validateSignature(data, IOUtils.toInputStream(signature, StandardCharsets.ISO_8859_1)));
            // Signs from a stream and validates from a stream.
            assertTrue(signer.validateSignature(new ByteArrayInputStream(data), signer.sign(new ByteArrayInputStream(data))));
            // A signature over other data returns false rather than throwing.
            assertFalse(signer.validateSignature("Hello, Mule!".getBytes(StandardCharsets.UTF_8), signer.sign(data)));
        }
    }

    @Test
    public void signsTwoItemsWithOneSigner() throws Exception
    {
        PGPSigner signer = signer(ALIAS_ID, PGPOutputMode.BINARY);
        byte[] other = "another item".getBytes(StandardCharsets.UTF_8);
        // Both signatures are made before either one is validated, so the stream of the first must
        // not be affected by the second sign call.
        InputStream first = signer.sign(data);
        InputStream second = signer.sign(other);
        assertTrue(signer.validateSignature(data, first));
        assertTrue(signer.validateSignature(other, second));
    }

    @Test
    public void signsFromSeveralThreadsWithOneSigner() throws Exception
    {
        final PGPSigner signer = signer(ALIAS_ID, PGPOutputMode.BINARY);
        List<Callable<Boolean>> calls = new ArrayList<Callable<Boolean>>();
        // Eight tasks, each with its own item, run at once on a pool of eight threads that all
        // share the one signer.
        for (int i = 0; i < 8; i++)
        {
            final byte[] item = ("item " + i).getBytes(StandardCharsets.UTF_8);
            calls.add(new Callable<Boolean>()
            {
                public Boolean call() throws Exception
                {
                    return signer.validateSignature(item, signer.sign(item));
                }
            });
        }
        ExecutorService executor = Executors.newFixedThreadPool(8);
        // invokeAll waits for every task, and get rethrows any exception a task raised.
        for (Future<Boolean> valid : executor.invokeAll(calls))
        {
            assertTrue(valid.get());
        }
        executor.shutdown();
    }

    @Test
    public void refusesASignatureByAKeyNotInTheRing() throws Exception
    {
        // This key can sign, but its public key is not in the public ring, so validation throws
        // PGPException. The message is built from SIGNATURE_NOT_FOUND_KEY with the alias id.
        PGPSigner signer = signer(FOREIGN_ALIAS_ID, PGPOutputMode.BINARY);
        try
        {
            signer.validateSignature(data, signer.sign(data));
            fail();
        }
        catch (PGPException e)
        {
            assertEquals(String.format(PGPSigner.SIGNATURE_NOT_FOUND_KEY, FOREIGN_ALIAS_ID), e.getMessage());
        }
    }

    @Test(expected = IllegalStateException.class)
    public void requiresAnAliasIdToSign() throws Exception
    {
        // A null alias id is accepted when the signer is built and rejected only at sign, with
        // IllegalStateException.
        signer(null, PGPOutputMode.BINARY).sign(data);
    }
}
