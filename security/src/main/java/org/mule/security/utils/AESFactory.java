/*
 * Picks the provider that Signature objects come from, depending on whether the runtime runs in
 * FIPS mode.
 */
package org.mule.security.utils;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mule.util.SecurityUtils;

public class AESFactory
{

    public static boolean isFipsEnabled()
    {
        return SecurityUtils.isFipsSecurityModel();
    }

    /**
     * In FIPS mode the Signature comes from the JVM's configured providers; otherwise from
     * BouncyCastle, which names the DataSignatureAlgorithm algorithms.
     */
    public static Signature getSignature(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (isFipsEnabled())
        {
            return Signature.getInstance(algorithm);
        }
        // Registers BouncyCastle only if it is absent. Asking for a provider by name that was
        // never registered throws NoSuchProviderException, so this check must come before the
        // lookup.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
        {
            Security.addProvider(new BouncyCastleProvider());
        }
        return Signature.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);
    }
}
