// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.module.pgp.util;

import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

public class BouncyCastleUtil
{

    /**
     * Opens a secret key with its passphrase.
     */
    public static final BcPBESecretKeyDecryptorBuilder PBE_SECRET_KEY_DECRYPTOR_BUILDER =
            new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider());
}
