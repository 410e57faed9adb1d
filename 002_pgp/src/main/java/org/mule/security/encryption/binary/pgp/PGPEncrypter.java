package org.mule.security.encryption.binary.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.mule.api.EncryptionStrategy;
import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.CredentialsAccessor;
import org.mule.api.security.CryptoFailureException;
import org.mule.module.pgp.KeyBasedEncryptionStrategy;
import org.mule.module.pgp.PGPKeyRing;
import org.mule.module.pgp.PGPKeyRingImpl;
import org.mule.security.encryption.MuleEncryptionException;
import org.mule.security.encryption.binary.Encrypter;

/**
 * Encrypts and decrypts with a PGP key ring built from the given file names, alias and passphrase.
 * Every call delegates to a key-based strategy that is fully set up in the constructor.
 */
public class PGPEncrypter implements Encrypter {

    private PGPKeyRing pgpKeyRing;
    private EncryptionStrategy encryptionStrategy;


    /**
     * Constructor
     *
     * @param publicKeyFile  Public key
     * @param privateKeyFile Private key
     * @param aliasId Alias id of the secret key
     * @param passPhrase Passphrase
     * @param principal Principal
     */
    public PGPEncrypter(final String publicKeyFile, final String privateKeyFile, String aliasId, final String passPhrase, final String principal) {
        // Checked before any key ring work, because the credentials accessor below returns this
        // principal for every event.
        if (principal == null) {
            throw new IllegalArgumentException("A principal must be defined for PGP encryption");
        }

        this.pgpKeyRing = buildPgpKeyRing(publicKeyFile, privateKeyFile, aliasId, passPhrase);
        // The key ring must be initialised before the strategy is given it. The checked exception
        // is rethrown unchecked since the constructor declares none.
        try {
            ((PGPKeyRingImpl) pgpKeyRing).initialise();
        } catch (InitialisationException initialisationException) {
            throw new RuntimeException("Could not initialise PGPKeyRing", initialisationException);
        }
        KeyBasedEncryptionStrategy encryptionStrategy = new KeyBasedEncryptionStrategy();
        encryptionStrategy.setCheckKeyExpirity(true);
        encryptionStrategy.setKeyManager(pgpKeyRing);
        // Ignores the event and always yields the principal; credentials set later are discarded.
        encryptionStrategy.setCredentialsAccessor(new CredentialsAccessor() {
            public Object getCredentials(MuleEvent event) {
                return principal;
            }

            public void setCredentials(MuleEvent event, Object credentials) {
                //nothing
            }
        });

        try {
            encryptionStrategy.initialise();
        } catch (InitialisationException e) {
            throw new RuntimeException("Could not initialise encryption strategy", e);
        }
        this.encryptionStrategy = encryptionStrategy;
    }


    /**
     * Encrypt a byte array
     *
     * @param data
     * @return
     * @throws MuleEncryptionException
     */
    @Override
    public byte[] encrypt(byte[] data) throws MuleEncryptionException {

        try {
            // No event is passed, which works because the accessor above never reads its event.
            InputStream io = encryptionStrategy.encrypt(new ByteArrayInputStream(data), null);
            return IOUtils.toByteArray(io);
        } catch (CryptoFailureException e) {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        } catch (IOException e) {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }


    }

    /**
     * Encrypt an inputstream
     *
     * @param in
     * @param out
     * @throws MuleEncryptionException
     */
    @Override
    public void encrypt(InputStream in, OutputStream out) throws MuleEncryptionException {

        InputStream encrypted = null;
        try {
            encrypted = encryptionStrategy.encrypt(in, null);

            IOUtils.copyLarge(encrypted, out);
        } catch (IOException e) {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        } catch (CryptoFailureException e) {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        } finally {
            // Both the strategy's stream and the caller's input stream are closed, even on
            // failure. The output stream stays open for the caller to manage.
            IOUtils.closeQuietly(encrypted);
            IOUtils.closeQuietly(in);
        }

    }

    /**
     * Decrypt a byte array
     *
     * @param data
     * @return
     * @throws MuleEncryptionException
     */
    @Override
    public byte[] decrypt(byte[] data) throws MuleEncryptionException {


        InputStream io = null;

        try {
            io = encryptionStrategy.decrypt(new ByteArrayInputStream(data), null);

            return IOUtils.toByteArray(io);
        } catch (CryptoFailureException e) {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        } catch (IOException e) {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        } finally {
            // Closes the strategy's stream on success and on failure.
            IOUtils.closeQuietly(io);
        }


    }

    /**
     * Decrypt an input stream
     *
     * @param in
     * @param out
     * @throws MuleEncryptionException
     */
    @Override
    public void decrypt(InputStream in, OutputStream out) throws MuleEncryptionException {

        InputStream decrypted = null;
        try {
            decrypted = encryptionStrategy.decrypt(in, null);
            IOUtils.copyLarge(decrypted, out);
        } catch (IOException e) {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        } catch (CryptoFailureException e) {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        } finally {
            IOUtils.closeQuietly(decrypted);
            IOUtils.closeQuietly(in);
        }


    }

    /**
     * Returns an uninitialised key ring, so the caller must call initialise before use.
     */
    private PGPKeyRing buildPgpKeyRing(final String publicKeyFile, final String privateKeyFile, String aliasId, final String passPhrase) {

        PGPKeyRingImpl pgpKeyRing = new PGPKeyRingImpl();
        pgpKeyRing.setPublicKeyRingFileName(publicKeyFile);
        pgpKeyRing.setSecretKeyRingFileName(privateKeyFile);
        pgpKeyRing.setSecretAliasId(aliasId);

        pgpKeyRing.setSecretPassphrase(passPhrase);


        return pgpKeyRing;

    }

    /**
     * Replaces the strategy built in the constructor, including its principal and expiry check,
     * for all later calls.
     */
    public void setEncryptionStrategy(EncryptionStrategy encryptionStrategy) {
        this.encryptionStrategy = encryptionStrategy;
    }

}
