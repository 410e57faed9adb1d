/*
 * Builds an XML digital signature and inserts it into a DOM document. The context provider
 * supplies the reference, the referenced objects and the parent node; the key info provider
 * supplies signed info built from that reference, the key info and the signing key.
 */
package org.mule.security.signature.xml;

import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.mule.security.signature.xml.keyinfo.KeyInfoProvider;
import org.mule.security.signature.xml.reference.SignatureContextProvider;

public class Signer
{
    /**
     * One DOM-mechanism factory, created once and shared by every sign call.
     */
    public static XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

    private KeyInfoProvider keyInfoProvider;
    private SignatureContextProvider signatureContextProvider;

    public Signer(KeyInfoProvider keyInfoProvider, SignatureContextProvider signatureContextProvider)
    {
        this.keyInfoProvider = keyInfoProvider;
        this.signatureContextProvider = signatureContextProvider;
    }

    /**
     * The reference is fetched first because the signed info is built from it. The finished
     * signature is appended under the provider's parent node and signed with the provider's key.
     */
    public void sign()
    {
        try
        {
            Reference reference = signatureContextProvider.getReference();
            XMLSignature signature = fac.newXMLSignature(keyInfoProvider.getSignedInfo(reference),
                    keyInfoProvider.getKeyInfo(),
                    (List) signatureContextProvider.getReferencedObjects(),
                    null,
                    null);

            // Add the signature into the document
            DOMSignContext signContext = new DOMSignContext(keyInfoProvider.getSecretKey(),
                    signatureContextProvider.getSignatureParentNode());
            signContext.setDefaultNamespacePrefix("dsig");
            signature.sign(signContext);
        }
        catch (Exception e)
        {
            // Any failure, whether from a provider or from signing, is rethrown unchecked with its
            // cause kept.
            throw new RuntimeException("Could not add Signature to the document", e);
        }
    }
}
