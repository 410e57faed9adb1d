/*
 * Generates a fresh DSA or RSA key pair once, in the constructor, and signs with it. The private
 * key is the signing key, and the public key is published as a KeyValue. SignedInfo pairs the
 * chosen canonicalization with a SHA-1 signature method picked from the key algorithm name.
 * Because each instance holds its own pair, a signature can only be checked with the key info from
 * the same instance.
 */
package org.mule.security.signature.xml.keyinfo;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.SignatureMethodAlgorithm;

public class KeyPairInfoProvider implements KeyInfoProvider {
    private KeyPair keyPair;
    private CanonicalizationAlgorithm canonicalizationAlgorithm;
    private String keyPairAlgorithm;

    public KeyPairInfoProvider(CanonicalizationAlgorithm canonicalizationAlgorithm, String keyPairAlgorithm) {
        this.canonicalizationAlgorithm = canonicalizationAlgorithm;
        this.keyPairAlgorithm = keyPairAlgorithm;
        try {
            // The pair is generated only here, and every later call reuses it.
            keyPair = generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException occurs when the JDK has no key pair generator for the given
            // name, for example a misspelled algorithm.
            throw new RuntimeException("Could not getReference DSA org.mule.security.encryption.xml pair", e);
        }
    }

    @Override
    public KeyInfo getKeyInfo() {
        try {
            KeyInfoFactory kif = Signer.fac.getKeyInfoFactory();

            // Embedding the public key lets a verifier check the signature without any other key
            // material.
            KeyValue kv = kif.newKeyValue(keyPair.getPublic());
            return kif.newKeyInfo(Collections.singletonList(kv));
        } catch (Exception e) {
            throw new RuntimeException("Could not getReference DSA Key Info", e);
        }
    }

    @Override
    public Key getSecretKey() {
        return keyPair.getPrivate();
    }

    @Override
    public SignedInfo getSignedInfo(Reference ref) {
        try {
            // An unsupported key algorithm surfaces here, because getSignatureMethod's exception
            // is caught below and rethrown with this method's message.
            return Signer.fac.newSignedInfo(Signer.fac.newCanonicalizationMethod(canonicalizationAlgorithm.getAlgorithm(), (C14NMethodParameterSpec) null),
                    Signer.fac.newSignatureMethod(getSignatureMethod(), null),
                    Collections.singletonList(ref));
        } catch (Exception e) {
            throw new RuntimeException("Error while creating DSA Signed Info", e);
        }
    }

    private KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyPairAlgorithm);
        // DSA gets 1024-bit keys and any other algorithm gets 2048. For example, "RSA" yields a
        // 2048-bit RSA pair.
        kpg.initialize(keyPairAlgorithm.equals("DSA") ? 1024 : 2048);
        return kpg.generateKeyPair();
    }

    /**
     * The match is exact and case-sensitive, so "rsa" in lower case falls through to the
     * exception. A name such as "EC" can still generate keys but fails here.
     */
    public String getSignatureMethod() {
        if (keyPairAlgorithm.equals("DSA")) {
            return SignatureMethodAlgorithm.DSA_SHA1.getAlgorithm();
        } else if (keyPairAlgorithm.equals("RSA")) {
            return SignatureMethodAlgorithm.RSA_SHA1.getAlgorithm();
        }

        throw new RuntimeException("Invalid algorithm");
    }

}
