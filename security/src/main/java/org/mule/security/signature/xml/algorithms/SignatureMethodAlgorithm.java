/*
 * Maps each supported XML signature method to the algorithm URI that the XML signature factory
 * takes when building a signature method.
 */
package org.mule.security.signature.xml.algorithms;

public enum SignatureMethodAlgorithm {

    RSA_SHA1("http://www.w3.org/2000/09/xmldsig#rsa-sha1"),
    DSA_SHA1("http://www.w3.org/2000/09/xmldsig#dsa-sha1"),
    HMAC_SHA1("http://www.w3.org/2000/09/xmldsig#hmac-sha1");

    private final String algorithm;

    SignatureMethodAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the URI rather than the constant name, so it can go straight into
     * newSignatureMethod.
     */
    public String getAlgorithm() {
        return algorithm;
    }
}
