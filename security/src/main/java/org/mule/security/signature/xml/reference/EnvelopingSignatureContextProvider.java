/*
 * Wraps the document's root element in a signature Object with id "data" and references it as
 * "#data". The signature is attached to the document node itself rather than under the root. The
 * reference URI and the Object id must stay equal, or the reference cannot be resolved.
 */
package org.mule.security.signature.xml.reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;

import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EnvelopingSignatureContextProvider implements SignatureContextProvider {
    private DigestMethodAlgorithm digestMethodAlgorithm;
    private Document document;

    public EnvelopingSignatureContextProvider(DigestMethodAlgorithm digestMethodAlgorithm, Document document) {
        this.digestMethodAlgorithm = digestMethodAlgorithm;
        this.document = document;
    }

    @Override
    public Reference getReference() {
        try {
            return Signer.fac.newReference("#data",
                    Signer.fac.newDigestMethod(digestMethodAlgorithm.getAlgorithm(), null));
        } catch (Exception e) {
            throw new RuntimeException("Could not getReference Enveloping Reference", e);
        }
    }

    @Override
    public List<Object> getReferencedObjects() {
        List<Object> objects = new ArrayList<Object>();
        XMLStructure structure = new DOMStructure(document.getDocumentElement());
        // The null MIME type and the UTF-8 encoding become attributes on the Object element. The
        // root element is the only content.
        objects.add(Signer.fac.newXMLObject(Collections.singletonList(structure), "data", null, "UTF-8"));

        return objects;
    }

    @Override
    public Node getSignatureParentNode() {
        // The document node is the parent because the root element is carried inside the
        // signature, not around it.
        return document;
    }
}
