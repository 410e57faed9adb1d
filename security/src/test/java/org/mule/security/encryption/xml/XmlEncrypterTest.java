/*
 * Encrypts the elements an XPath selects, or the whole document when there is no XPath, and checks
 * that decrypt restores the original text. parse is public and static because SignerTest reuses
 * it.
 */
package org.mule.security.encryption.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.utils.EncryptionConstants;
import org.junit.Test;
import org.mule.security.utils.keyfactories.SymmetricEncryptionKeyFactory;
import org.w3c.dom.Document;

public class XmlEncrypterTest {

    /**
     * Two card elements, so one XPath should produce two separate EncryptedData elements.
     */
    private static final String XML = "<order><card>4111</card><name>Ann</name><card>5500</card></order>";

    private final XmlEncrypter encrypter = new XmlEncrypter(XmlEncryptionAlgorithm.AES_128, new SymmetricEncryptionKeyFactory("AES", "0123456789abcdef"));

    public static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void encryptsWhatTheXpathSelectsAndDecryptsItBack() throws Exception {
        Document document = encrypter.encrypt(parse(XML), "//card");
        assertEquals(2, document.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDDATA).getLength());
        String text = document.getDocumentElement().getTextContent();
        assertFalse(text.contains("4111") || text.contains("5500"));
        // Decrypting puts each element back in place: the document order gives "4111Ann5500".
        assertEquals("4111Ann5500", encrypter.decrypt(document).getDocumentElement().getTextContent());
    }

    @Test
    public void encryptsTheWholeDocumentWithoutAnXpath() throws Exception {
        // With a null XPath even the name element is hidden, so the whole document was encrypted.
        Document document = encrypter.encrypt(parse(XML), null);
        assertFalse(document.getDocumentElement().getTextContent().contains("Ann"));
        assertEquals("4111Ann5500", encrypter.decrypt(document).getDocumentElement().getTextContent());
    }

    @Test
    public void refusesAnInvalidXpath() throws Exception {
        try {
            // The bracket is never closed, so the XPath cannot compile. The RuntimeException
            // message is "Invalid xpath: " followed by the expression.
            encrypter.encrypt(parse(XML), "//card[");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid xpath: //card[", e.getMessage());
        }
    }
}
