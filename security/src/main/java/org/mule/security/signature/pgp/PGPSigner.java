package org.mule.security.signature.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.module.pgp.PGPKeyRing;
import org.mule.module.pgp.PGPKeyRingImpl;
import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.module.pgp.util.BouncyCastleUtil;
import org.mule.security.signature.pgp.algorithms.PGPSignatureAlgorithm;
import org.mule.util.SecurityUtils;

/**
 * PGP Signer. Allow to sign and validate signatures with PGP algorithms
 */
public class PGPSigner
{

    /**
     * The format argument is the key ID in upper-case hexadecimal.
     */
    public static final String SIGNATURE_NOT_FOUND_KEY = "Message was signed for keyID %s, that is not available in the given key ring";

    private final PGPSignatureAlgorithm algorithm;
    private final PGPKeyRing keyRing;
    private final PGPOutputMode outputMode;
    private final String aliasId;
    /**
     * A single buffer reused by every sign call, which is why sign(byte[]) is synchronized. The
     * caller receives a copy, so an earlier result stays valid after later calls.
     */
    private final ByteArrayOutputStream result = new ByteArrayOutputStream();

    /**
     * @param publicKeyFile public key ring file path
     * @param privateKeyFile private key ring file path
     * @param aliasId Secret key AliasId to bring the correct secret key for signature
     * @param passPhrase Secret key password phrase
     * @param algorithm algorithm used to sign
     * @param outputMode mode used to output the signature
     */
    public PGPSigner(String publicKeyFile, String privateKeyFile, String aliasId, String passPhrase, PGPSignatureAlgorithm algorithm, PGPOutputMode outputMode)
    {
        // Outside FIPS, the BouncyCastle provider is registered because sign and validate request
        // it by name. Adding it when it is already present changes nothing.
        if(!SecurityUtils.isFipsSecurityModel ()){
            Security.addProvider (new BouncyCastleProvider ());
        }
        this.aliasId = aliasId;
        this.outputMode = outputMode;
        this.algorithm = algorithm;
        this.keyRing = buildPgpKeyRing (publicKeyFile, privateKeyFile, aliasId, passPhrase);
    }

    /**
     * Signs the data with PGP and returns an InputStream with the result of this operation
     * @param data data to be signed
     * @return InputStream with signature
     * @throws PGPException
     */
    public synchronized InputStream sign (byte[] data) throws PGPException
    {
        // Discards output left by the previous call before writing the new signature.
        result.reset ();
        OutputStream out;
        if(outputMode == PGPOutputMode.ARMOR){
            out = new ArmoredOutputStream (result);
        } else {
            out = result;
        }

        PGPPrivateKey pgpPrivateKey = getSecretKey ();

        // The key algorithm comes from the secret key itself. The caller chooses only the hash,
        // through its numeric id.
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder (
                pgpPrivateKey.getPublicKeyPacket().getAlgorithm(), algorithm.getNumericId()).setProvider (BouncyCastleProvider.PROVIDER_NAME));

        // BINARY_DOCUMENT signs the bytes exactly as given, with no line-ending normalisation.
        signatureGenerator.init (PGPSignature.BINARY_DOCUMENT, pgpPrivateKey);

        BCPGOutputStream bcpgOutputStream = new BCPGOutputStream (out);
        signatureGenerator.update (data);
        try
        {
            signatureGenerator.generate ().encode (bcpgOutputStream);
            // Closing the outer stream also closes the armor stream, which writes the armor
            // trailer. The buffer must be read only after this close.
            IOUtils.closeQuietly (bcpgOutputStream);
            return new ByteArrayInputStream (result.toByteArray ());
        }
        catch (Exception e)
        {
            throw new PGPException ("Could not sign the data " + e);
        }

    }

    /**
     * Signs the data with PGP and returns an InputStream with the result of this operation
     * @param is InputStream to be signed
     * @return InputStream with signature
     * @throws PGPException
     */
    public InputStream sign (InputStream is) throws PGPException
    {
        byte[] data;
        try
        {
            // The whole input is read into memory before signing, and the stream is not closed
            // here.
            data = IOUtils.toByteArray (is);
        }
        catch (IOException e)
        {
            throw new PGPException ("Could not sign the data " + e);
        }
        return sign (data);
    }

    /**
     * Validates a signature with the given public key ring
     * @param input Data to be validated as signature
     * @param expectedSignature expected input
     * @return true if the signature is valid
     * @throws Exception
     */
    public boolean validateSignature(InputStream input, InputStream expectedSignature) throws Exception
    {
        byte[] data = IOUtils.toByteArray (input);
        return validateSignature (data, expectedSignature);
    }

    /**
     * Validates a signature with the given public key ring
     * @param input Data to be validated as signature
     * @param expectedSignature expected input
     * @return true if the signature is valid
     * @throws Exception
     */
    public boolean validateSignature(byte[] input, InputStream expectedSignature) throws Exception
    {
        // getDecoderStream detects armor, so both ARMOR and binary signatures are accepted.
        InputStream sigInputStream = PGPUtil.getDecoderStream (expectedSignature);

        PGPObjectFactory pgpObjFactory = new JcaPGPObjectFactory (sigInputStream);

        PGPSignatureList pgpSigList;

        Object obj = pgpObjFactory.nextObject ();
        // the signature list may be wrapped in compressed data
        if (obj instanceof PGPCompressedData)
        {
            PGPCompressedData compressedData = (PGPCompressedData) obj;
            pgpObjFactory = new PGPObjectFactory (compressedData.getDataStream(), null);
            pgpSigList = (PGPSignatureList) pgpObjFactory.nextObject();
        }
        else
        {
            pgpSigList = (PGPSignatureList) obj;
        }

        // Only the first signature in the list is checked.
        PGPSignature sig = pgpSigList.get (0);

        // The verifying key is found by the key ID stored in the signature, not by aliasId. An ID
        // absent from the public ring throws PGPException.
        PGPPublicKey pubKey = getPublicKey (sig.getKeyID ());

        sig.init (new JcaPGPContentVerifierBuilderProvider ().setProvider (BouncyCastleProvider.PROVIDER_NAME), pubKey);

        sig.update (input);

        sigInputStream.close ();

        return sig.verify ();
    }

    /**
     * Initializes and retrieves a configured PGPKeyRing
     */
    private PGPKeyRing buildPgpKeyRing(String publicKeyFile, String privateKeyFile, String aliasId, String passPhrase)
    {
        PGPKeyRingImpl pgpKeyRing = new PGPKeyRingImpl ();
        pgpKeyRing.setPublicKeyRingFileName (publicKeyFile);
        pgpKeyRing.setSecretKeyRingFileName (privateKeyFile);
        pgpKeyRing.setSecretAliasId (aliasId);
        pgpKeyRing.setSecretPassphrase (passPhrase);
        try
        {
            pgpKeyRing.initialise ();
        }
        catch (InitialisationException initialisationException)
        {
            throw new RuntimeException ("Could not initialise PGPKeyRing", initialisationException);
        }

        return pgpKeyRing;
    }

    /**
     * Retrieves a PGPSecretKey to sign the message
     *
     * @return Private key ring
     * @throws PGPException
     */
    private PGPPrivateKey getSecretKey() throws PGPException
    {
        // Only signing needs the alias. Validation works without it.
        if (aliasId == null)
        {
            throw new IllegalStateException ("AliasId can not be null. It is necessary to sign the message");
        }

        PGPSecretKey secretKey = keyRing.getConfiguredSecretKey ();
        String secretPassPhrase = keyRing.getSecretPassphrase ();
        // A wrong passphrase makes extractPrivateKey throw PGPException.
        return secretKey.extractPrivateKey (BouncyCastleUtil.PBE_SECRET_KEY_DECRYPTOR_BUILDER.build (secretPassPhrase.toCharArray ()));
    }

    /**
     * Retrieves a PGPPublicKey that matches the keyID used to sign the message
     *
     * @param keyId keyID
     * @return Public key ring
     * @throws PGPException
     */
    private PGPPublicKey getPublicKey(long keyId) throws PGPException
    {
        // A missing key comes back as null rather than an exception, so the check below turns it
        // into a PGPException that carries the key ID.
        PGPPublicKey publicKey = keyRing.getPublicKeys ().getPublicKey (keyId);
        if (publicKey == null)
        {
            throw new PGPException (String.format(SIGNATURE_NOT_FOUND_KEY, Long.toHexString (keyId).toUpperCase ()));
        }
        return publicKey;
    }
}
