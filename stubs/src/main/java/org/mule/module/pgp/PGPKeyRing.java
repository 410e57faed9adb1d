// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.module.pgp;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;

public interface PGPKeyRing
{

    PGPPublicKeyRingCollection getPublicKeys();

    PGPSecretKey getConfiguredSecretKey();

    String getSecretPassphrase();
}
