/*
 * Loads one private-key entry from a JKS keystore found as a resource. It signs with that entry's
 * private key and publishes its certificate. The keystore is read only once, in the constructor,
 * and any failure there, such as a wrong password or an unreadable stream, becomes a
 * RuntimeException. The canonicalization and signature methods come from the caller, not from the
 * key, so the caller must pick a signature method that fits the stored key type.
 */
package org.mule.security.signature.xml.keyinfo;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.SignatureMethodAlgorithm;
import org.mule.util.IOUtils;

public class X509KeyInfoProvider implements KeyInfoProvider {

    private KeyStore.PrivateKeyEntry keyEntry;
    private CanonicalizationAlgorithm canonicalizationAlgorithm;
    private SignatureMethodAlgorithm signatureMethod;

    public X509KeyInfoProvider(CanonicalizationAlgorithm canonicalizationAlgorithm, SignatureMethodAlgorithm signatureMethod, String keystore, String keystorePassword, String key, String keyPassword) {
        this.canonicalizationAlgorithm = canonicalizationAlgorithm;
        this.signatureMethod = signatureMethod;

        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            // try-with-resources closes the stream even when load throws.
            try (InputStream in = IOUtils.getResourceAsStream(keystore, getClass())) {
                ks.load(in, keystorePassword.toCharArray());
            }

            // If the alias names a certificate or secret-key entry, the cast fails and is reported
            // as a keystore read error.
            keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(key, new KeyStore.PasswordProtection(keyPassword.toCharArray()));

        } catch (Exception e) {
            throw new RuntimeException("Could not read the keystore", e);
        }
    }

    @Override
    public KeyInfo getKeyInfo() {
        X509Certificate cert = (X509Certificate) keyEntry.getCertificate();

        KeyInfoFactory kif = Signer.fac.getKeyInfoFactory();

        // The X509Data carries the subject's distinguished name as a string plus the certificate
        // itself, so a verifier receives both the name and the public key.
        List x509Content = new ArrayList();
        x509Content.add(cert.getSubjectX500Principal().getName());
        x509Content.add(cert);
        X509Data xd = kif.newX509Data(x509Content);
        return kif.newKeyInfo(Collections.singletonList(xd));
    }

    @Override
    public Key getSecretKey() {

        return keyEntry.getPrivateKey();
    }

    @Override
    public SignedInfo getSignedInfo(Reference ref) {
        try {
            // Every factory failure, including an unknown algorithm URI, ends up under one generic
            // message.
            return Signer.fac.newSignedInfo(Signer.fac.newCanonicalizationMethod(canonicalizationAlgorithm.getAlgorithm(), (C14NMethodParameterSpec) null),
                    Signer.fac.newSignatureMethod(signatureMethod.getAlgorithm(), null),
                    Collections.singletonList(ref));
        } catch (Exception e) {
            throw new RuntimeException("Could not create signed info for X509 Signature", e);
        }
    }
}
