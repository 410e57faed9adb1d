package org.mule.security.signature.xml.algorithms;

import javax.xml.crypto.dsig.CanonicalizationMethod;

/**
 * Each constant carries the XML canonicalization algorithm URI that is passed to the signature
 * factory when building a CanonicalizationMethod.
 */
public enum CanonicalizationAlgorithm {

    INCLUSIVE(CanonicalizationMethod.INCLUSIVE),
    INCLUSIVE_WITH_COMMENTS(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS),
    EXCLUSIVE(CanonicalizationMethod.EXCLUSIVE),
    EXCLUSIVE_WITH_COMMENTS(CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS);

    /**
     * The WITH_COMMENTS forms keep XML comments in the canonical bytes, so editing only a comment
     * then breaks the signature.
     */
    private final String algorithm;

    CanonicalizationAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
