package org.mule.security.signature.xml.validator;

import java.security.Key;
import java.security.KeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Validates the first Signature element of a document with the key that its KeyInfo carries (a
 * KeyValue or an X.509 certificate), or with the secret key it was made with when it carries no
 * KeyInfo.
 */
public class DefaultSignatureValidator implements SignatureValidator {

    /**
     * One factory serves all instances. Each call only unmarshals with its own context.
     */
    private static final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

    private final KeySelector keySelector;

    /**
     * Validates with the key that each signature's KeyInfo carries.
     */
    public DefaultSignatureValidator() {
        this.keySelector = new KeyInfoKeySelector();
    }

    /**
     * Validates with the given key, such as the secret key of an HMAC signature.
     */
    public DefaultSignatureValidator(Key key) {
        // The singleton selector hands back this key whatever the signature's KeyInfo says.
        this.keySelector = KeySelector.singletonKeySelector(key);
    }

    @Override
    public boolean validate(Document signaturePayload) throws MarshalException, XMLSignatureException {
        NodeList signatures = signaturePayload.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        // A document without any Signature element gives false, not an exception.
        if (signatures.getLength() == 0) {
            return false;
        }
        // Only the first Signature in document order is validated, and any others are ignored.
        DOMValidateContext context = new DOMValidateContext(keySelector, signatures.item(0));
        // The signature methods that the signer offers are all SHA-1 ones, which secure
        // validation refuses.
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        // A detached reference "#id" points at an element's "id" attribute, which a parsed
        // document does not know as an ID.
        NodeList elements = signaturePayload.getElementsByTagName("*");
        // Only an unprefixed attribute named exactly "id" is registered. "Id" or "ID" are not.
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (element.hasAttribute("id")) {
                context.setIdAttributeNS(element, null, "id");
            }
        }
        // A digest or signature value that does not match gives false. Markup that cannot be
        // unmarshalled throws MarshalException instead.
        return fac.unmarshalXMLSignature(context).validate(context);
    }

    private static class KeyInfoKeySelector extends KeySelector {

        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
            // A missing KeyInfo is treated as empty and ends in the exception below. Otherwise the
            // first KeyValue or X.509 certificate found, in KeyInfo order, supplies the key.
            for (Object content : keyInfo == null ? Collections.emptyList() : keyInfo.getContent()) {
                if (content instanceof KeyValue) {
                    try {
                        return result(((KeyValue) content).getPublicKey());
                    } catch (KeyException e) {
                        throw new KeySelectorException(e);
                    }
                }
                if (content instanceof X509Data) {
                    for (Object data : ((X509Data) content).getContent()) {
                        if (data instanceof X509Certificate) {
                            return result(((X509Certificate) data).getPublicKey());
                        }
                    }
                }
            }
            // With the no-argument constructor, an HMAC signature (which has no KeyInfo) always
            // ends here, so it needs the Key constructor.
            throw new KeySelectorException("The signature carries no key to validate it with");
        }

        private static KeySelectorResult result(final Key key) {
            return new KeySelectorResult() {
                @Override
                public Key getKey() {
                    return key;
                }
            };
        }
    }
}
