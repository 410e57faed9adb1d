// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.module.pgp;

import java.io.FileInputStream;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.mule.api.lifecycle.InitialisationException;

/**
 * Key ring read from a public and a secret key ring file, armored or binary. The secret alias id is
 * the key ID, in hex, of the secret key to use.
 */
public class PGPKeyRingImpl implements PGPKeyRing
{

    private String publicKeyRingFileName;
    private String secretKeyRingFileName;
    private String secretAliasId;
    private String secretPassphrase;
    private PGPPublicKeyRingCollection publicKeys;
    private PGPSecretKey secretKey;

    public void initialise() throws InitialisationException
    {
        // This stub opens both key rings as plain file system paths, unlike Mule, which loads them
        // with IOUtils.getResourceAsStream and so also finds them on the class path.
        try (InputStream publicIn = new FileInputStream(publicKeyRingFileName);
             InputStream secretIn = new FileInputStream(secretKeyRingFileName))
        {
            publicKeys = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(publicIn), new BcKeyFingerprintCalculator());
            PGPSecretKeyRingCollection secretKeys = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(secretIn), new BcKeyFingerprintCalculator());
            if (secretAliasId != null)
            {
                secretKey = secretKeys.getSecretKey(Long.parseUnsignedLong(secretAliasId, 16));
            }
        }
        catch (Exception e)
        {
            throw new InitialisationException("Could not read the key rings", e);
        }
        if (secretAliasId != null && secretKey == null)
        {
            throw new InitialisationException("No secret key with alias id " + secretAliasId, null);
        }
    }

    @Override
    public PGPPublicKeyRingCollection getPublicKeys()
    {
        return publicKeys;
    }

    @Override
    public PGPSecretKey getConfiguredSecretKey()
    {
        return secretKey;
    }

    @Override
    public String getSecretPassphrase()
    {
        return secretPassphrase;
    }

    public void setPublicKeyRingFileName(String publicKeyRingFileName)
    {
        this.publicKeyRingFileName = publicKeyRingFileName;
    }

    public void setSecretKeyRingFileName(String secretKeyRingFileName)
    {
        this.secretKeyRingFileName = secretKeyRingFileName;
    }

    public void setSecretAliasId(String secretAliasId)
    {
        this.secretAliasId = secretAliasId;
    }

    public void setSecretPassphrase(String secretPassphrase)
    {
        this.secretPassphrase = secretPassphrase;
    }
}
