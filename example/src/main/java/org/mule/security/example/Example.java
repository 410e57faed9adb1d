/*
 * Runs each feature of the security library once on small inputs and prints whether the result
 * comes back intact: PGP encryption and decryption, a PGP signature, an HMAC signature, encryption
 * of chosen XML elements, and an enveloped XML signature. The blocks share only the data bytes and
 * the parse helper, so any one of them can be moved or removed without touching the others.
 */
package org.mule.security.example;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.module.pgp.config.PGPOutputMode;
import org.mule.security.encryption.binary.pgp.PGPEncrypter;
import org.mule.security.encryption.xml.XmlEncrypter;
import org.mule.security.encryption.xml.XmlEncryptionAlgorithm;
import org.mule.security.signature.data.Signer;
import org.mule.security.signature.data.algorithms.DataSignatureAlgorithm;
import org.mule.security.signature.pgp.PGPSigner;
import org.mule.security.signature.pgp.algorithms.PGPSignatureAlgorithm;
import org.mule.security.signature.xml.algorithms.CanonicalizationAlgorithm;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.mule.security.signature.xml.keyinfo.KeyPairInfoProvider;
import org.mule.security.signature.xml.reference.EnvelopedSignatureContextProvider;
import org.mule.security.signature.xml.validator.DefaultSignatureValidator;
import org.mule.security.utils.keyfactories.SymmetricEncryptionKeyFactory;
import org.w3c.dom.Document;

/**
 * Calls each part of the library once, with the test key rings of the security module.
 */
public class Example
{

    public static void main(String[] args) throws Exception
    {
        // The path is relative, and the tests reach the same rings as src/test/resources/pgp/, so
        // this only resolves when run from the directory that holds the security module.
        String pgp = "security/src/test/resources/pgp/";
        byte[] data = "Hello, Mule".getBytes("UTF-8");

        PGPEncrypter encrypter = new PGPEncrypter(pgp + "pubring.gpg", pgp + "secring.gpg", "CC06B6AC436C986A", "passphrase", "test <test@example.com>");
        byte[] encrypted = encrypter.encrypt(data);
        // One object holds both key rings and the passphrase, so it can decrypt what it has just
        // encrypted; the output is decoded with the same UTF-8 charset the input was encoded with.
        System.out.println("PGP: " + encrypted.length + " encrypted bytes decrypt to \"" + new String(encrypter.decrypt(encrypted), "UTF-8") + "\"");

        PGPSigner pgpSigner = new PGPSigner(pgp + "pubring.gpg", pgp + "secring.gpg", "CC06B6AC436C986A", "passphrase", PGPSignatureAlgorithm.SHA256, PGPOutputMode.ARMOR);
        // The stream that sign returns is handed straight to validateSignature, with no copy in
        // between.
        System.out.println("PGP signature valid: " + pgpSigner.validateSignature(data, pgpSigner.sign(data)));

        Signer hmac = DataSignatureAlgorithm.HmacSHA256.getPlainSigner("a shared secret");
        String signature = hmac.sign(data);
        System.out.println("HMAC signature " + signature + " valid: " + hmac.validateSignature(data, signature));

        Document order = parse("<order><card>4111111111111111</card></order>");
        XmlEncrypter xmlEncrypter = new XmlEncrypter(XmlEncryptionAlgorithm.AES_128, new SymmetricEncryptionKeyFactory("AES", "0123456789abcdef"));
        // The return value is ignored and the results are read from order, so this relies on
        // encrypt and decrypt changing the document that is passed in.
        xmlEncrypter.encrypt(order, "//card");
        String hidden = order.getDocumentElement().getTextContent();
        xmlEncrypter.decrypt(order);
        // hidden was taken before decrypt, so it shows the element text with the card replaced by
        // encrypted data.
        System.out.println("XML card encrypted: " + !hidden.contains("4111") + ", decrypted back: " + order.getDocumentElement().getTextContent());

        Document invoice = parse("<invoice><total>42</total></invoice>");
        // Written out in full because the imported Signer from the data package has the same
        // simple name.
        new org.mule.security.signature.xml.Signer(new KeyPairInfoProvider(CanonicalizationAlgorithm.EXCLUSIVE, "RSA"),
                new EnvelopedSignatureContextProvider(DigestMethodAlgorithm.SHA256, invoice)).sign();
        System.out.println("XML signature valid: " + new DefaultSignatureValidator().validate(invoice));
    }

    private static Document parse(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware, so the elements that encryption and signing add in their own namespaces
        // can be found by namespace.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }
}
