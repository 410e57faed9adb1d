/*
 * Encrypts chosen elements of a DOM document with XML Encryption and decrypts them again. Each
 * encryption generates a new symmetric key, wraps it with the key-encryption key from the factory
 * and embeds the wrapped key in the KeyInfo of the encrypted data, so decrypt needs only the
 * factory's decryption key. Elements are chosen by an XPath expression, or the root element when
 * none is given. Both methods change the document in place and return it.
 */
package org.mule.security.encryption.xml;

import com.sun.org.apache.xpath.internal.NodeSet;

import java.security.Key;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.utils.EncryptionConstants;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlEncrypter {
    
    private XmlEncryptionAlgorithm algorithm;
    private EncryptionKeyFactory factory;
    private XPath xpath;

    public XmlEncrypter(XmlEncryptionAlgorithm algorithm, EncryptionKeyFactory factory) {
        // Initialises the Apache XML Security library before any XMLCipher is requested.
        Init.init();
        this.algorithm = algorithm;
        this.factory = factory;
        this.xpath = XPathFactory.newInstance().newXPath();
    }
    
    
    public Document encrypt(Document document, String element) throws Exception {
        Key keyEncryptKey = factory.buildEncryptionKey();
        // Separate calls get separate data keys, while all elements matched in one call share this
        // key.
        Key symmetricKey = generateSymmetricKey(algorithm);

        XMLCipher keyCipher = XMLCipher.getInstance(algorithm.getWrap());

        keyCipher.init(XMLCipher.WRAP_MODE, keyEncryptKey);

        EncryptedKey encryptedKey = keyCipher.encryptKey(document, symmetricKey);

        XMLCipher xmlCipher = XMLCipher.getInstance(algorithm.getValue());
        xmlCipher.init(XMLCipher.ENCRYPT_MODE, symmetricKey);

        EncryptedData encryptedDataElement = xmlCipher.getEncryptedData();

        KeyInfo keyInfo = new KeyInfo(document);
        keyInfo.add(encryptedKey);

        encryptedDataElement.setKeyInfo(keyInfo);


        NodeList elementsToEncrypt = getElement(element, document);

        for (int i = 0; i < elementsToEncrypt.getLength() ; i++) {
            Element item = (Element)elementsToEncrypt.item(i);
            // Passing true encrypts the element's content and keeps the element itself in place. A
            // matched node that is not an Element fails the cast above, and an empty match leaves
            // the document unchanged.
            xmlCipher.doFinal(document, item, true);
        }

        return document;
    }


    private NodeList getElement(String xpathExpr, Document document) {
        try {
            if (xpathExpr != null) {
                XPathExpression expr = xpath.compile(xpathExpr);

                return (NodeList) expr.evaluate(document, XPathConstants.NODESET);
            } else {
                // No expression means the root element, so the whole body of the document is
                // encrypted.
                return new NodeSet(document.getDocumentElement());
            }
        } catch (XPathExpressionException e) {
            throw new RuntimeException("Invalid xpath: " + xpathExpr);
        }
    }

    public Document decrypt(Document document) throws Exception {
        String namespaceURI = EncryptionConstants.EncryptionSpecNS;
        String localName = EncryptionConstants._TAG_ENCRYPTEDDATA;

        Key keyEncryptKey = factory.buildDecryptionKey();

        XMLCipher xmlCipher = XMLCipher.getInstance();
        // No key is given for the data itself: with setKEK, the cipher unwraps each element's data
        // key from its KeyInfo.
        xmlCipher.init(XMLCipher.DECRYPT_MODE,null);
        xmlCipher.setKEK(keyEncryptKey);

        NodeList elementsToDecrypt = document.getElementsByTagNameNS(namespaceURI, localName);
        // The count is taken up front because the list shrinks during decryption: with three
        // EncryptedData elements, three passes each decrypt item(0).
        int numberOfElements = elementsToDecrypt.getLength();

        // The node list is live: each decrypted element drops out of it, so the first item is always the next one
        for (int i =0; i < numberOfElements ; i++) {
            Element item = (Element)elementsToDecrypt.item(0);
            xmlCipher.doFinal(document, item);

        }

        return document;

    }

    /**
     * Public and static, so a data key of the algorithm's name and bit size can be made without an
     * encrypter instance.
     */
    public static SecretKey generateSymmetricKey(XmlEncryptionAlgorithm algorithm) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm.getAlgorithm());
        keyGenerator.init(algorithm.getSize());
        return keyGenerator.generateKey();
    }


    
}
