/*
 * Signs with a shared secret. The secret string's bytes become the key, and SignedInfo always
 * names HMAC-SHA1. No key info is published, so whoever verifies must already hold the same
 * secret. A missing HMAC algorithm is reported through wrap, which adds a FIPS hint when FIPS mode
 * is on.
 */
package org.mule.security.signature.xml.keyinfo;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.mule.security.encryption.NotSupportedInFipsModeException;
import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.SignatureMethodAlgorithm;
import org.mule.security.utils.AESFactory;

public class SecretKeyInfoProvider implements KeyInfoProvider {

    private String secretKey;
    /**
     * Only labels the key object and does not pick the signature method, which is fixed to
     * HMAC-SHA1.
     */
    private String secretKeyAlgorithm;
    private CanonicalizationAlgorithm canonicalizationAlgorithm;


    public SecretKeyInfoProvider(String secretKey, String secretKeyAlgorithm, CanonicalizationAlgorithm canonicalizationAlgorithm) {
        this.secretKey = secretKey;
        this.secretKeyAlgorithm = secretKeyAlgorithm;
        this.canonicalizationAlgorithm = canonicalizationAlgorithm;
    }

    @Override
    public KeyInfo getKeyInfo() {
        // Not supported
        return null;
    }

    @Override
    public Key getSecretKey() {
        // The bytes come from the platform default charset, and a new key object is built on every
        // call.
        return new SecretKeySpec(secretKey.getBytes(), secretKeyAlgorithm);
    }

    @Override
    public SignedInfo getSignedInfo(Reference ref) {
        String algorithm = SignatureMethodAlgorithm.HMAC_SHA1.getAlgorithm();
        try {
            return Signer.fac.newSignedInfo(Signer.fac.newCanonicalizationMethod(canonicalizationAlgorithm.getAlgorithm(), (C14NMethodParameterSpec) null),
                    Signer.fac.newSignatureMethod(algorithm, null),
                    Collections.singletonList(ref));
        } catch (NoSuchAlgorithmException e) {
            throw wrap(e, algorithm);
        } catch (Exception e) {
            throw new RuntimeException("Signed Info could not be created", e);
        }
    }

    /**
     * Returns the exception for the caller to throw. In FIPS mode the cause chain is
     * RuntimeException, then NotSupportedInFipsModeException, then the original exception.
     */
    private RuntimeException wrap(Exception exception, String algorithm) {
        if (AESFactory.isFipsEnabled()) {
            return new RuntimeException(new NotSupportedInFipsModeException(
                    String.format("Could not find algorithm %s. Since you're running in FIPS mode, " +
                            "please make sure that the algorithm is FIPS compliant", algorithm),
                    exception));
        }
        return new RuntimeException(String.format("Could not find algorithm %s", algorithm), exception);
    }

}
