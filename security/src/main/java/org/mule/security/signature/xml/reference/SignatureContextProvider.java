/*
 * Supplies, for one signature layout, the reference to digest, any objects to embed, and the
 * parent node for the signature.
 */
package org.mule.security.signature.xml.reference;

import java.util.List;

import javax.xml.crypto.dsig.Reference;

import org.w3c.dom.Node;

public interface SignatureContextProvider {
    Reference getReference();

    List<Object> getReferencedObjects();

    Node getSignatureParentNode();
}
