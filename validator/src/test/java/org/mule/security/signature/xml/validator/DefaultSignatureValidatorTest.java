/*
 * Checks DefaultSignatureValidator against documents made by the Signer with each key source (a
 * generated key pair, an X.509 key store entry, a shared secret) and each signature placement
 * (enveloped, detached, enveloping). Each signed document is written out as text and parsed again
 * before validation, so only what the text carries is checked. The second test expects false, not
 * an exception, both for a signed document whose signed content was changed and for a document
 * with no signature at all. Each case parses a fresh copy of XML because sign() adds the signature
 * to the document it was given.
 */
package org.mule.security.signature.xml.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.mule.security.signature.xml.algorithms.SignatureMethodAlgorithm;
import org.mule.security.signature.xml.keyinfo.KeyPairInfoProvider;
import org.mule.security.signature.xml.keyinfo.SecretKeyInfoProvider;
import org.mule.security.signature.xml.keyinfo.X509KeyInfoProvider;
import org.mule.security.signature.xml.reference.DetachedSignatureContextProvider;
import org.mule.security.signature.xml.reference.EnvelopedSignatureContextProvider;
import org.mule.security.signature.xml.reference.EnvelopingSignatureContextProvider;
import org.w3c.dom.Document;

public class DefaultSignatureValidatorTest {

    /**
     * Only the first item has an id attribute, and "a" is the value that the detached references
     * "#a" point at; the second item gives the document content that no detached reference names.
     */
    private static final String XML = "<doc><item id=\"a\">one</item><item>two</item></doc>";
    private static final CanonicalizationAlgorithm C14N = CanonicalizationAlgorithm.EXCLUSIVE;
    private static final DigestMethodAlgorithm DIGEST = DigestMethodAlgorithm.SHA256;

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The validator finds the Signature element with getElementsByTagNameNS, which matches
        // nothing in a document parsed without namespace awareness, so validate would return false
        // for every document.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The signed document as a receiver gets it: written out as text and parsed again.
     */
    private static Document reparse(Document document) throws Exception {
        // Serializing and parsing again drops anything held only in memory, such as an attribute
        // registered as an ID, so validation sees what a real receiver would see.
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
        return parse(xml.toString());
    }

    @Test
    public void validatesEachKeySourceAndSignatureType() throws Exception {
        // Each case starts from a newly parsed document rather than reusing the one from the
        // previous case, which already holds a signature.
        Document document = parse(XML);
        new Signer(new KeyPairInfoProvider(C14N, "RSA"), new EnvelopedSignatureContextProvider(DIGEST, document)).sign();
        // The no-argument validator takes its key from the signature's KeyInfo, so this only
        // passes if the enveloped signature carries the key pair's public key there.
        assertTrue(new DefaultSignatureValidator().validate(reparse(document)));

        document = parse(XML);
        // The signature method is RSA_SHA1; it validates only because DefaultSignatureValidator
        // turns secure validation off.
        new Signer(new X509KeyInfoProvider(C14N, SignatureMethodAlgorithm.RSA_SHA1, "keystore.jks", "storepass", "rsa", "keypass"),
                new DetachedSignatureContextProvider(DIGEST, document, "#a")).sign();
        assertTrue(new DefaultSignatureValidator().validate(reparse(document)));

        document = parse(XML);
        // The same provider object is kept so that its secret key can be handed to the validator
        // in the next steps.
        SecretKeyInfoProvider secretKeyInfoProvider = new SecretKeyInfoProvider("a shared secret", "HmacSHA1", C14N);
        new Signer(secretKeyInfoProvider, new EnvelopingSignatureContextProvider(DIGEST, document)).sign();
        // An HMAC signature has no public key to put in KeyInfo, so the validator is built with
        // the shared secret key and ignores KeyInfo.
        assertTrue(new DefaultSignatureValidator(secretKeyInfoProvider.getSecretKey()).validate(reparse(document)));
    }

    @Test
    public void refusesAnAlteredOrUnsignedDocument() throws Exception {
        Document document = parse(XML);
        new Signer(new KeyPairInfoProvider(C14N, "DSA"), new DetachedSignatureContextProvider(DIGEST, document, "#a")).sign();
        Document received = reparse(document);
        // The first item is the element with id "a" that the detached reference covers, so its
        // digest no longer matches and validate returns false.
        received.getElementsByTagName("item").item(0).setTextContent("altered");
        assertFalse(new DefaultSignatureValidator().validate(received));
        // A document that was never signed has no Signature element, so validate returns false at
        // its first check, before any unmarshalling.
        assertFalse(new DefaultSignatureValidator().validate(parse(XML)));
    }
}
