/*
 * Signs the whole document with an enveloped signature. The empty reference URI selects the entire
 * document. The enveloped transform strips the signature out before digesting, so inserting the
 * signature under the document element leaves the digest unchanged.
 */
package org.mule.security.signature.xml.reference;

import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EnvelopedSignatureContextProvider implements SignatureContextProvider {
    private DigestMethodAlgorithm digestMethodAlgorithm;
    private Document document;

    public EnvelopedSignatureContextProvider(DigestMethodAlgorithm digestMethodAlgorithm, Document document) {
        this.digestMethodAlgorithm = digestMethodAlgorithm;
        this.document = document;
    }

    @Override
    public Reference getReference() {
        try {
            // The two trailing nulls leave the reference's type and id unset.
            return Signer.fac.newReference("",
                    Signer.fac.newDigestMethod(digestMethodAlgorithm.getAlgorithm(), null),
                    Collections.singletonList(Signer.fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
                    null,
                    null);
        } catch (Exception e) {
            throw new RuntimeException("Could not getReference Enveloping Reference", e);
        }
    }

    @Override
    public List<Object> getReferencedObjects() {
        // Nothing extra is embedded, because the signed content already surrounds the signature.
        return null;
    }

    @Override
    public Node getSignatureParentNode() {
        return document.getDocumentElement();
    }
}
