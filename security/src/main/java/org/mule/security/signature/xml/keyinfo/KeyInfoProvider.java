/*
 * Defines what signing needs from a key source: the signing key, the key info to publish, and a
 * SignedInfo built around one reference.
 */
package org.mule.security.signature.xml.keyinfo;

import java.security.Key;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

public interface KeyInfoProvider {
    /**
     * May return null, as the shared-secret implementation does, when no key info is published.
     */
    KeyInfo getKeyInfo();

    Key getSecretKey();

    SignedInfo getSignedInfo(Reference reference);
}
