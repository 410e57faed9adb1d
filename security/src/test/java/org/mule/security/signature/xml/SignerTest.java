/*
 * Signs parsed documents with each key info provider and each signature context provider, then
 * checks the produced ds:Signature element. It covers which key element is written, the signature
 * method, where the signature is placed and what its Reference points to. It also checks how a
 * detached reference fails on a missing or duplicate id, and how an unmapped key pair algorithm
 * name fails.
 */
package org.mule.security.signature.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mule.security.encryption.xml.XmlEncrypterTest.parse;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.Test;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.mule.security.signature.xml.algorithms.SignatureMethodAlgorithm;
import org.mule.security.signature.xml.keyinfo.KeyInfoProvider;
import org.mule.security.signature.xml.keyinfo.KeyPairInfoProvider;
import org.mule.security.signature.xml.keyinfo.SecretKeyInfoProvider;
import org.mule.security.signature.xml.keyinfo.X509KeyInfoProvider;
import org.mule.security.signature.xml.reference.DetachedSignatureContextProvider;
import org.mule.security.signature.xml.reference.EnvelopedSignatureContextProvider;
import org.mule.security.signature.xml.reference.EnvelopingSignatureContextProvider;
import org.mule.security.signature.xml.reference.SignatureContextProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignerTest {

    /**
     * The id attributes let a detached signature point at a single item.
     */
    private static final String XML = "<doc><item id=\"a\">one</item><item id=\"b\">two</item></doc>";
    private static final CanonicalizationAlgorithm C14N = CanonicalizationAlgorithm.EXCLUSIVE;
    private static final DigestMethodAlgorithm DIGEST = DigestMethodAlgorithm.SHA256;

    /**
     * sign writes into the document the context provider holds, so the result is found by looking
     * up the first ds:Signature.
     */
    private static Element sign(Document document, KeyInfoProvider keyInfoProvider, SignatureContextProvider contextProvider) {
        new Signer(keyInfoProvider, contextProvider).sign();
        return (Element) document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    }

    /**
     * Returns the first descendant with this local name in the XML-DSig namespace, or null if
     * there is none.
     */
    private static Element child(Element element, String localName) {
        return (Element) element.getElementsByTagNameNS(XMLSignature.XMLNS, localName).item(0);
    }

    /**
     * Checks the SignatureMethod Algorithm attribute and that the key element appears exactly
     * once. A null keyElement means the signature must have no KeyInfo at all.
     */
    private static void assertKeyInfo(KeyInfoProvider keyInfoProvider, String keyElement, SignatureMethodAlgorithm method) throws Exception {
        Document document = parse(XML);
        Element signature = sign(document, keyInfoProvider, new EnvelopedSignatureContextProvider(DIGEST, document));
        assertEquals(method.getAlgorithm(), child(signature, "SignatureMethod").getAttribute("Algorithm"));
        assertEquals(keyElement == null ? 0 : 1, signature.getElementsByTagNameNS(XMLSignature.XMLNS, keyElement == null ? "KeyInfo" : keyElement).getLength());
    }

    @Test
    public void eachKeyInfoProviderWritesItsKey() throws Exception {
        // The key pair name decides the signature method: "RSA" gives RSA_SHA1 with RSAKeyValue,
        // and "DSA" gives DSA_SHA1 with DSAKeyValue.
        assertKeyInfo(new KeyPairInfoProvider(C14N, "RSA"), "RSAKeyValue", SignatureMethodAlgorithm.RSA_SHA1);
        assertKeyInfo(new KeyPairInfoProvider(C14N, "DSA"), "DSAKeyValue", SignatureMethodAlgorithm.DSA_SHA1);
        assertKeyInfo(new X509KeyInfoProvider(C14N, SignatureMethodAlgorithm.RSA_SHA1, "keystore.jks", "storepass", "rsa", "keypass"),
                "X509Certificate", SignatureMethodAlgorithm.RSA_SHA1);
        // An HMAC secret is shared, so no key element is written.
        assertKeyInfo(new SecretKeyInfoProvider("a shared secret", "HmacSHA1", C14N), null, SignatureMethodAlgorithm.HMAC_SHA1);
    }

    @Test
    public void eachContextProviderPlacesTheSignature() throws Exception {
        KeyInfoProvider keyInfoProvider = new KeyPairInfoProvider(C14N, "RSA");

        Document document = parse(XML);
        // A detached signature is appended to the root, and its Reference points at the id "b".
        Element signature = sign(document, keyInfoProvider, new DetachedSignatureContextProvider(DIGEST, document, "#b"));
        assertSame(document.getDocumentElement(), signature.getParentNode());
        assertEquals("#b", child(signature, "Reference").getAttribute("URI"));

        document = parse(XML);
        signature = sign(document, keyInfoProvider, new EnvelopedSignatureContextProvider(DIGEST, document));
        assertSame(document.getDocumentElement(), signature.getParentNode());
        // An enveloped signature also sits under the root, but its Reference URI is empty, which
        // covers the whole document.
        assertEquals("", child(signature, "Reference").getAttribute("URI"));

        document = parse(XML);
        signature = sign(document, keyInfoProvider, new EnvelopingSignatureContextProvider(DIGEST, document));
        // An enveloping signature becomes the document element itself, and the old root moves into
        // an Object with Id "data".
        assertSame(document.getDocumentElement(), signature);
        Element object = child(signature, "Object");
        assertEquals("data", object.getAttribute("Id"));
        assertEquals("doc", object.getFirstChild().getNodeName());
    }

    private static void assertDetachedFails(String xml, String referenceUri, String message) throws Exception {
        Document document = parse(xml);
        try {
            sign(document, new KeyPairInfoProvider(C14N, "RSA"), new DetachedSignatureContextProvider(DIGEST, document, referenceUri));
            fail();
        } catch (RuntimeException e) {
            // The error is wrapped twice, so the message is read two causes down from the
            // RuntimeException.
            assertEquals(message, e.getCause().getCause().getMessage());
        }
    }

    @Test
    public void detachedSignatureNeedsOneElementWithTheId() throws Exception {
        // "#c" matches no element, and the second document has two elements with id "a"; each
        // message comes from a helper on the provider.
        assertDetachedFails(XML, "#c", DetachedSignatureContextProvider.getXmlSourceIdNotFoundMessage("c"));
        assertDetachedFails("<doc><item id=\"a\"/><item id=\"a\"/></doc>", "#a", DetachedSignatureContextProvider.getXmlSourceDuplicateIdErrorMessage("a"));
    }

    @Test
    public void keyPairAlgorithmNamesAreMappedCaseSensitively() throws Exception {
        Document document = parse(XML);
        try {
            // Lowercase "rsa" is not mapped, so signing fails with "Invalid algorithm" two causes
            // down.
            sign(document, new KeyPairInfoProvider(C14N, "rsa"), new EnvelopedSignatureContextProvider(DIGEST, document));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid algorithm", e.getCause().getCause().getMessage());
        }
    }
}
