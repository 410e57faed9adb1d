package org.mule.security.signature.xml.algorithms;

import javax.xml.crypto.dsig.DigestMethod;

/**
 * Each constant carries the XML digest algorithm URI that is passed to the signature factory when
 * building a DigestMethod.
 */
public enum DigestMethodAlgorithm {

    SHA1(DigestMethod.SHA1),
    SHA256(DigestMethod.SHA256),
    SHA512(DigestMethod.SHA512),
    RIPEMD160(DigestMethod.RIPEMD160);

    /**
     * This URI, not the constant name, is what goes into the DigestMethod element.
     */
    private final String algorithm;

    DigestMethodAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
