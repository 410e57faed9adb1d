package org.mule.security.signature.xml;

/**
 * Where the XML signature element sits relative to the data its digest covers.
 */
public enum SignatureType
{
    /**
     * Detached signature. This is used when the signature tag is separate from the data used to generate the digest.
     */
    DETACHED,

    /**
     * Enveloped signature. This is used when the signature tag is a child of the data used to generate the digest.
     */
    ENVELOPED,

    /**
     * Enveloping: the data is embedded in the <tt>Object</tt> element of the XMLSignature. The <tt>Reference</tt>
     * element's URI attribute may point to the <tt>Object</tt> element via a fragment identifier.
     */
    ENVELOPING;
}
