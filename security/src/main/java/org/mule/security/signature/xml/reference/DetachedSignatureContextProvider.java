/*
 * Builds a reference to content in the same document, named by a URI, and places the signature
 * under the document element. For a fragment URI such as "#abc", getReference first finds the
 * single element with that id and registers its id attribute as a DOM ID, so the fragment can be
 * resolved during signing. Zero or several matches raise an IllegalStateException, which
 * getReference wraps in a RuntimeException. No transforms or extra objects are added.
 */
package org.mule.security.signature.xml.reference;

import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.mule.security.signature.xml.Signer;
import org.mule.security.signature.xml.algorithms.DigestMethodAlgorithm;
import org.mule.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetachedSignatureContextProvider implements SignatureContextProvider {
    private DigestMethodAlgorithm digestMethodAlgorithm;
    private String referenceUri;
    private Document document;

    public DetachedSignatureContextProvider(DigestMethodAlgorithm digestMethodAlgorithm, Document document, String referenceUri) {
        this.digestMethodAlgorithm = digestMethodAlgorithm;
        this.document = document;
        this.referenceUri = referenceUri;
    }

    @Override
    public Reference getReference() {
        try {
            // This must happen before the reference is used. It runs on every call, so each call
            // repeats the XPath search.
            setElementId(document.getDocumentElement(), this.referenceUri);
            return Signer.fac.newReference(referenceUri,
                    Signer.fac.newDigestMethod(digestMethodAlgorithm.getAlgorithm(), null));
        } catch (Exception e) {
            throw new RuntimeException("Could not getReference Detached Reference", e);
        }
    }

    @Override
    public List<Object> getReferencedObjects() {
        // No extra objects are needed, because the referenced content already lives in the
        // document.
        return null;
    }

    @Override
    public Node getSignatureParentNode() {
        return document.getDocumentElement();
    }

    private void setElementId(Element documentElement, String referenceUri) throws XPathExpressionException {
        // Only fragment URIs are looked up. A null URI, a bare "#" or an external URI skips the
        // search.
        if (isInternalURIReference(referenceUri)) {
            // For "#abc" the id is "abc".
            final String id = referenceUri.substring(1);
            final NodeList nodeList = (NodeList) XMLUtils.evaluateXpathExpression(XMLUtils.getIdXPathExpression(id), documentElement, XPathConstants.NODESET);
            if (nodeList.getLength() == 0) {
                throw new IllegalStateException(getXmlSourceIdNotFoundMessage(id));
            }

            if (nodeList.getLength() > 1) {
                throw new IllegalStateException(getXmlSourceDuplicateIdErrorMessage(id));
            }
            Element idElement = (Element) nodeList.item(0);
            // Registers the attribute named "id" as an ID attribute, which lets "#abc" resolve to
            // this element.
            idElement.setIdAttribute("id", true);
        }
    }

    public static String getXmlSourceDuplicateIdErrorMessage(String id) {
        return String.format("In the xml source, there are more than one element with the id '%s'", id);
    }

    public static String getXmlSourceIdNotFoundMessage(String id) {
        return String.format("The XML source doesn't contain the id '%s", id);
    }

    private boolean isInternalURIReference(String referenceUri) {
        // The length check excludes a lone "#", which would give an empty id.
        return referenceUri != null && referenceUri.length() > 1 && referenceUri.startsWith("#");
    }
}
