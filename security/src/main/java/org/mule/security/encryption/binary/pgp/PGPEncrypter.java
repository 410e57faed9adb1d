/*
 * Adapts a Mule PGP key-based encryption strategy to the byte-array and stream encrypt and decrypt
 * calls of Encrypter. Each constructor first rejects a null principal. It then loads and
 * initialises a key ring from the public and secret key ring files and configures a
 * KeyBasedEncryptionStrategy around it with key expiry checking. Finally it binds the principal
 * through a fixed credentials accessor and initialises the strategy. All four operations delegate
 * to that one strategy with a null event; failures while building are rethrown unchecked, and
 * failures while encrypting or decrypting become MuleEncryptionException.
 */
package org.mule.security.encryption.binary.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.EncryptionStrategy;
import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.CredentialsAccessor;
import org.mule.api.security.CryptoFailureException;
import org.mule.module.pgp.KeyBasedEncryptionStrategy;
import org.mule.module.pgp.PGPKeyRing;
import org.mule.module.pgp.PGPKeyRingImpl;
import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.security.encryption.MuleEncryptionException;
import org.mule.security.encryption.binary.Encrypter;

public class PGPEncrypter implements Encrypter
{

    /**
     * Shared by all instances; only the filename fallback writes to it.
     */
    protected static final Log logger = LogFactory.getLog(PGPEncrypter.class);
    /**
     * Built once in the constructor and handed to the strategy as its key manager.
     */
    private PGPKeyRing pgpKeyRing;
    /**
     * Used by every encrypt and decrypt call; setEncryptionStrategy can replace it.
     */
    private EncryptionStrategy encryptionStrategy;

    public PGPEncrypter(String publicKeyFile,
                        String privateKeyFile,
                        String aliasId,
                        String passPhrase,
                        String fileName,
                        String principal,
                        String encryptionAlgorithm,
                        PGPOutputMode pgpOutputMode)
    {
        // Checked before any key ring work, so a missing principal fails before the key files are
        // touched.
        if (principal == null)
        {
            throw new IllegalArgumentException("A principal must be defined for PGP encryption");
        }

        pgpKeyRing = buildPgpKeyRing(publicKeyFile, privateKeyFile, aliasId, passPhrase);

        KeyBasedEncryptionStrategy encryptionStrategy = new KeyBasedEncryptionStrategy();
        encryptionStrategy.setCheckKeyExpirity(true);
        encryptionStrategy.setKeyManager(pgpKeyRing);
        // The file name goes through reflection and only logs on failure, so construction
        // continues even when the call fails.
        setEncryptionFilenameIfPossible(encryptionStrategy, fileName);
        encryptionStrategy.setPgpOutputMode(pgpOutputMode);
        encryptionStrategy.setEncryptionAlgorithm(encryptionAlgorithm);
        // The local variable shadows the field; the field receives the strategy only once
        // initialise succeeds, and an initialisation failure surfaces as a RuntimeException from
        // the constructor.
        this.encryptionStrategy = initialise(encryptionStrategy, principal);
    }

    /**
     * Constructor. No file name, algorithm or output mode is set, so the strategy's own defaults
     * apply.
     *
     * @param publicKeyFile  Public key
     * @param privateKeyFile Private key
     * @param aliasId Alias id of the secret key
     * @param passPhrase Passphrase
     * @param principal Principal
     */
    public PGPEncrypter(String publicKeyFile, String privateKeyFile, String aliasId, String passPhrase, String principal)
    {
        if (principal == null)
        {
            throw new IllegalArgumentException("A principal must be defined for PGP encryption");
        }

        pgpKeyRing = buildPgpKeyRing(publicKeyFile, privateKeyFile, aliasId, passPhrase);

        KeyBasedEncryptionStrategy encryptionStrategy = new KeyBasedEncryptionStrategy();
        encryptionStrategy.setCheckKeyExpirity(true);
        encryptionStrategy.setKeyManager(pgpKeyRing);
        this.encryptionStrategy = initialise(encryptionStrategy, principal);
    }

    /**
     * Binds the principal through an anonymous CredentialsAccessor, then initialises the strategy,
     * wrapping InitialisationException in a RuntimeException; returns the same object it received.
     */
    private EncryptionStrategy initialise(KeyBasedEncryptionStrategy encryptionStrategy, final String principal)
    {
        encryptionStrategy.setCredentialsAccessor(new CredentialsAccessor()
        {

            // Ignores the event, which every call in this class passes as null, and always returns
            // the principal captured at construction.
            public Object getCredentials(MuleEvent event)
            {
                return principal;
            }

            // Credentials are fixed per instance, so writes are discarded.
            public void setCredentials(MuleEvent event, Object credentials)
            {
                //Nothing to set
            }
        });
        try
        {
            encryptionStrategy.initialise();
        }
        catch (InitialisationException e)
        {
            throw new RuntimeException("Could not initialise encryption strategy", e);
        }
        return encryptionStrategy;
    }

    @Override
    public byte[] encrypt(byte[] data) throws MuleEncryptionException
    {
        InputStream encrypted = null;
        try
        {
            // The whole result is read into memory; the stream overload copies to the output
            // instead of buffering.
            encrypted = encryptionStrategy.encrypt(new ByteArrayInputStream(data), null);
            return IOUtils.toByteArray(encrypted);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        finally
        {
            // closeQuietly ignores a null stream, which is what remains when encrypt itself threw.
            IOUtils.closeQuietly(encrypted);
        }
    }

    @Override
    public void encrypt(InputStream in, OutputStream out) throws MuleEncryptionException
    {
        InputStream encrypted = null;
        try
        {
            encrypted = encryptionStrategy.encrypt(in, null);
            IOUtils.copyLarge(encrypted, out);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        finally
        {
            // Both the strategy's stream and the caller's input are closed, even on failure; the
            // output stream is left open for the caller.
            IOUtils.closeQuietly(encrypted);
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws MuleEncryptionException
    {
        InputStream decrypted = null;
        try
        {
            decrypted = encryptionStrategy.decrypt(new ByteArrayInputStream(data), null);

            return IOUtils.toByteArray(decrypted);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        finally
        {
            IOUtils.closeQuietly(decrypted);
        }
    }

    @Override
    public void decrypt(InputStream in, OutputStream out) throws MuleEncryptionException
    {
        InputStream decrypted = null;
        try
        {
            decrypted = encryptionStrategy.decrypt(in, null);
            IOUtils.copyLarge(decrypted, out);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        finally
        {
            IOUtils.closeQuietly(decrypted);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Sets the two ring file names, the secret key alias and its passphrase, then initialises at
     * once, so initialisation problems surface at construction as a RuntimeException rather than
     * at first use.
     */
    private PGPKeyRing buildPgpKeyRing(String publicKeyFile, String privateKeyFile, String aliasId, String passPhrase)
    {
        try
        {
            PGPKeyRingImpl pgpKeyRing = new PGPKeyRingImpl();
            pgpKeyRing.setPublicKeyRingFileName(publicKeyFile);
            pgpKeyRing.setSecretKeyRingFileName(privateKeyFile);
            pgpKeyRing.setSecretAliasId(aliasId);
            pgpKeyRing.setSecretPassphrase(passPhrase);
            pgpKeyRing.initialise();
            return pgpKeyRing;
        }
        catch (InitialisationException e)
        {
            throw new RuntimeException("Could not initialise PGPKeyRing", e);
        }
    }

    /**
     * Replaces the strategy built by the constructor; the replacement is used as given, without
     * the key ring, expiry check or credentials accessor set up here.
     */
    public void setEncryptionStrategy(EncryptionStrategy encryptionStrategy)
    {
        this.encryptionStrategy = encryptionStrategy;
    }

    /**
     * Sets the filename stored in the PGP output when KeyBasedEncryptionStrategy exposes
     * setFileName(String).
     */
    private void setEncryptionFilenameIfPossible(KeyBasedEncryptionStrategy strategy, String fileName)
    {
        // setFileName is looked up by reflection because not every Mule version provides it
        try
        {
            Method methodToSetFileName = KeyBasedEncryptionStrategy.class.getMethod("setFileName", String.class);
            methodToSetFileName.invoke(strategy, fileName);
        }
        catch (Exception e) {
            // Any exception lands here, including one thrown by setFileName itself; the strategy
            // keeps its own default name, as the warning says.
            logger.warn("Mule version may have no support for setting the PGP encrypted filename. PGP will encrypt the input using \"stream\" as filename.");
        }
        
    }

}
