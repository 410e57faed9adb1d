/*
 * Builds a DigitalSigner for one signature algorithm name fixed at construction, paired with
 * whatever key factory each create call supplies.
 */
package org.mule.security.signature.data.factories;

import org.mule.security.signature.data.DigitalSigner;
import org.mule.security.signature.data.Signer;
import org.mule.security.utils.keyfactories.EncryptionKeyFactory;

public class DigitalSignerFactory implements SignerFactory
{
    private String algorithm;

    public DigitalSignerFactory(String algorithm)
    {
        this.algorithm = algorithm;
    }

    @Override
    public Signer create(EncryptionKeyFactory factory)
    {
        return new DigitalSigner(algorithm, factory);
    }
}
