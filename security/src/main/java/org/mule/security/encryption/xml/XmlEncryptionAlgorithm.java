package org.mule.security.encryption.xml;

import org.apache.xml.security.encryption.XMLCipher;

/**
 * Each constant carries the data encryption URI, the URI of the key wrap that goes with it, and the
 * name and size in bits of the symmetric key that XmlEncrypter generates for it.
 */
public enum XmlEncryptionAlgorithm {

    /**
     * Data and wrap URIs must stay paired, because encrypt wraps each data key with the wrap URI
     * of the same constant.
     */
    AES_128(XMLCipher.AES_128, XMLCipher.AES_128_KeyWrap, "AES", 128),
    AES_192(XMLCipher.AES_192, XMLCipher.AES_192_KeyWrap, "AES", 192),
    AES_256(XMLCipher.AES_256, XMLCipher.AES_256_KeyWrap, "AES", 256),
    /**
     * 168 is the DESede key size in bits passed to the key generator.
     */
    TRIPLEDES(XMLCipher.TRIPLEDES, XMLCipher.TRIPLEDES_KeyWrap, "DESede", 168);

    private final String value;
    private final String wrap;
    private final String algorithm;
    private final int size;

    XmlEncryptionAlgorithm(String value, String wrap, String algorithm, int size) {
        this.value = value;
        this.wrap = wrap;
        this.algorithm = algorithm;
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public String getWrap() {
        return wrap;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getSize() {
        return size;
    }
}
