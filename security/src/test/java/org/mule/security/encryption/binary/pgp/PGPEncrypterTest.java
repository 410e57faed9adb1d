/*
 * Round-trips data through PGPEncrypter, as bytes and as streams, with both constructors, and
 * checks how it fails. The key ring constants are public so that PGPSignerTest can reuse them.
 */
package org.mule.security.encryption.binary.pgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.security.encryption.MuleEncryptionException;
import org.mule.security.encryption.binary.Encrypter;

public class PGPEncrypterTest
{

    /**
     * Relative to the module directory that the tests run from.
     */
    public static final String PUBLIC_KEYS = "src/test/resources/pgp/pubring.gpg";
    public static final String SECRET_KEYS = "src/test/resources/pgp/secring.gpg";
    public static final String ALIAS_ID = "CCBDBDACAB0CE28B";
    public static final String PASSPHRASE = "passphrase";
    private static final String PRINCIPAL = "test <test@example.com>";

    private final byte[] data = "Hello, Mule".getBytes(StandardCharsets.UTF_8);

    @Test
    public void roundTripsBytesAndStreamsWithEachConstructor() throws Exception
    {
        // The eight-argument constructor sets a file name, the "AES_128" algorithm and BINARY
        // output; the five-argument one takes its defaults for these.
        for (Encrypter encrypter : Arrays.asList(
                new PGPEncrypter(PUBLIC_KEYS, SECRET_KEYS, ALIAS_ID, PASSPHRASE, "data.txt", PRINCIPAL, "AES_128", PGPOutputMode.BINARY),
                new PGPEncrypter(PUBLIC_KEYS, SECRET_KEYS, ALIAS_ID, PASSPHRASE, PRINCIPAL)))
        {
            assertArrayEquals(data, encrypter.decrypt(encrypter.encrypt(data)));

            // The stream forms are checked separately because they write into the given output
            // stream instead of returning an array.
            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            encrypter.encrypt(new ByteArrayInputStream(data), encrypted);
            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
            encrypter.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
            assertArrayEquals(data, decrypted.toByteArray());
        }
    }

    @Test
    public void armorModeWritesArmoredText() throws Exception
    {
        // A null file name and a null algorithm are both accepted here.
        PGPEncrypter encrypter = new PGPEncrypter(PUBLIC_KEYS, SECRET_KEYS, ALIAS_ID, PASSPHRASE, null, PRINCIPAL, null, PGPOutputMode.ARMOR);
        byte[] encrypted = encrypter.encrypt(data);
        assertTrue(new String(encrypted, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE-----"));
        assertArrayEquals(data, encrypter.decrypt(encrypted));
    }

    @Test(expected = IllegalArgumentException.class)
    public void requiresAPrincipal()
    {
        // A null principal is rejected when the object is built, before any key is used.
        new PGPEncrypter(PUBLIC_KEYS, SECRET_KEYS, ALIAS_ID, PASSPHRASE, null);
    }

    @Test(expected = MuleEncryptionException.class)
    public void refusesAPrincipalWithNoKeyInTheRing() throws Exception
    {
        // An unknown principal still builds the object and fails only at encrypt, wrapped as
        // MuleEncryptionException.
        new PGPEncrypter(PUBLIC_KEYS, SECRET_KEYS, ALIAS_ID, PASSPHRASE, "nobody <nobody@example.com>").encrypt(data);
    }

    @Test
    public void failsConstructionWithoutTheKeyRingFile()
    {
        try
        {
            // A missing key ring file fails in the constructor with a RuntimeException that
            // carries this exact message.
            new PGPEncrypter("missing.gpg", SECRET_KEYS, ALIAS_ID, PASSPHRASE, null, PRINCIPAL, null, null);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("Could not initialise PGPKeyRing", e.getMessage());
        }
        try
        {
            // The five-argument constructor fails the same way.
            new PGPEncrypter("missing.gpg", SECRET_KEYS, ALIAS_ID, PASSPHRASE, PRINCIPAL);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("Could not initialise PGPKeyRing", e.getMessage());
        }
    }
}
