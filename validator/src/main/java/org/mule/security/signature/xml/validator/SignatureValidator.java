package org.mule.security.signature.xml.validator;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Document;

/**
 * Signature validator
 */
public interface SignatureValidator {
    /**
     * @param signaturePayload the xml signature payload to validate
     * @return the result of the validation
     * @throws javax.xml.crypto.MarshalException
     * @throws javax.xml.crypto.dsig.XMLSignatureException
     */
    boolean validate(Document signaturePayload) throws MarshalException, XMLSignatureException;
    

}
