/*
 * Turns an encryption key factory into a Signer bound to an implementation-chosen algorithm.
 */
package org.mule.security.signature.data.factories;

import org.mule.security.signature.data.Signer;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;

public interface SignerFactory
{
    public Signer create(EncryptionKeyFactory factory);
}
