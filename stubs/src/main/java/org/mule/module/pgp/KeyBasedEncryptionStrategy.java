// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.module.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.mule.api.EncryptionStrategy;
import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.CredentialsAccessor;
import org.mule.api.security.CryptoFailureException;
import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.module.pgp.util.BouncyCastleUtil;

/**
 * Encrypts for the public key whose user ID is the principal that the credentials accessor gives,
 * and decrypts with the key ring's configured secret key.
 */
public class KeyBasedEncryptionStrategy implements EncryptionStrategy
{

    private PGPKeyRing keyManager;
    private CredentialsAccessor credentialsAccessor;
    private boolean checkKeyExpirity;
    private PGPOutputMode pgpOutputMode = PGPOutputMode.BINARY;
    private String encryptionAlgorithm;
    private String fileName;
    private int algorithmId;

    /**
     * The algorithm is named after a constant of SymmetricKeyAlgorithmTags, AES_256 when none is.
     */
    public void initialise() throws InitialisationException
    {
        if (keyManager == null)
        {
            throw new InitialisationException("A key manager is required", null);
        }
        String name = encryptionAlgorithm == null ? "AES_256" : encryptionAlgorithm;
        try
        {
            algorithmId = SymmetricKeyAlgorithmTags.class.getField(name).getInt(null);
        }
        catch (Exception e)
        {
            throw new InitialisationException("Unknown encryption algorithm " + name, e);
        }
    }

    @Override
    public InputStream encrypt(InputStream data, Object info) throws CryptoFailureException
    {
        try
        {
            // This stub reads the whole input and builds the whole ciphertext in memory before
            // returning it, unlike Mule, whose encrypt returns a stream that encrypts lazily as it
            // is read.
            PGPPublicKey publicKey = getPublicKey(String.valueOf(credentialsAccessor.getCredentials((MuleEvent) info)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            OutputStream out = pgpOutputMode == PGPOutputMode.ARMOR ? new ArmoredOutputStream(bytes) : bytes;
            PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
                    new BcPGPDataEncryptorBuilder(algorithmId).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
            generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(publicKey));
            OutputStream encrypted = generator.open(out, new byte[4096]);
            OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY,
                    fileName == null ? "stream" : fileName, new Date(), new byte[4096]);
            IOUtils.copy(data, literal);
            literal.close();
            encrypted.close();
            out.close();
            return new ByteArrayInputStream(bytes.toByteArray());
        }
        catch (CryptoFailureException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CryptoFailureException("Could not encrypt the data", e);
        }
    }

    @Override
    public InputStream decrypt(InputStream data, Object info) throws CryptoFailureException
    {
        try
        {
            // As with encrypt, this stub decrypts everything before returning a stream over the
            // plain bytes, unlike Mule, whose decrypt returns a stream that decrypts lazily as it
            // is read.
            BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(data));
            Object object = factory.nextObject();
            // a marker packet may come first
            PGPEncryptedDataList list = (PGPEncryptedDataList) (object instanceof PGPEncryptedDataList ? object : factory.nextObject());
            PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) list.get(0);
            PGPPrivateKey privateKey = keyManager.getConfiguredSecretKey().extractPrivateKey(
                    BouncyCastleUtil.PBE_SECRET_KEY_DECRYPTOR_BUILDER.build(keyManager.getSecretPassphrase().toCharArray()));
            object = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey))).nextObject();
            if (object instanceof PGPCompressedData)
            {
                object = new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject();
            }
            byte[] plain = IOUtils.toByteArray(((PGPLiteralData) object).getInputStream());
            if (encrypted.isIntegrityProtected() && !encrypted.verify())
            {
                throw new CryptoFailureException("The message failed its integrity check", null);
            }
            return new ByteArrayInputStream(plain);
        }
        catch (CryptoFailureException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CryptoFailureException("Could not decrypt the data", e);
        }
    }

    private PGPPublicKey getPublicKey(String principal) throws Exception
    {
        Iterator<PGPPublicKeyRing> rings = keyManager.getPublicKeys().getKeyRings(principal);
        while (rings.hasNext())
        {
            for (PGPPublicKey key : rings.next())
            {
                if (key.isEncryptionKey())
                {
                    long validSeconds = key.getValidSeconds();
                    if (checkKeyExpirity && validSeconds > 0
                        && key.getCreationTime().getTime() + validSeconds * 1000 < System.currentTimeMillis())
                    {
                        throw new CryptoFailureException("The public key of " + principal + " has expired", null);
                    }
                    return key;
                }
            }
        }
        throw new CryptoFailureException("No public key for " + principal, null);
    }

    public void setKeyManager(PGPKeyRing keyManager)
    {
        this.keyManager = keyManager;
    }

    public void setCredentialsAccessor(CredentialsAccessor credentialsAccessor)
    {
        this.credentialsAccessor = credentialsAccessor;
    }

    public void setCheckKeyExpirity(boolean checkKeyExpirity)
    {
        this.checkKeyExpirity = checkKeyExpirity;
    }

    public void setPgpOutputMode(PGPOutputMode pgpOutputMode)
    {
        this.pgpOutputMode = pgpOutputMode;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm)
    {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
