/*
 * Builds an HMACSigner for one HMAC algorithm name fixed at construction, paired with the key
 * factory given on each create call.
 */
package org.mule.security.signature.data.factories;

import org.mule.security.signature.data.HMACSigner;
import org.mule.security.signature.data.Signer;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;

public class HMACSignerFactory implements SignerFactory
{
    private String algorithm;

    public HMACSignerFactory(String algorithm)
    {
        this.algorithm = algorithm;
    }

    @Override
    public Signer create(EncryptionKeyFactory factory)
    {
        return new HMACSigner(algorithm, factory);
    }
}
