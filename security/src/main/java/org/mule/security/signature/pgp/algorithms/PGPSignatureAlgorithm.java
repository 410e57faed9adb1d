package org.mule.security.signature.pgp.algorithms;

import org.bouncycastle.bcpg.HashAlgorithmTags;

/**
 * Each constant carries the OpenPGP id of the hash algorithm that the signature is made with.
 */
public enum PGPSignatureAlgorithm
{
    MD5(HashAlgorithmTags.MD5),
    SHA1(HashAlgorithmTags.SHA1),
    RIPEMD160(HashAlgorithmTags.RIPEMD160),
    SHA224(HashAlgorithmTags.SHA224),
    SHA256(HashAlgorithmTags.SHA256),
    SHA384(HashAlgorithmTags.SHA384),
    SHA512(HashAlgorithmTags.SHA512);

    /**
     * The id is the OpenPGP hash algorithm number from HashAlgorithmTags, not the ordinal, so
     * reordering the constants does not change which hash is used.
     */
    private final int numericId;

    PGPSignatureAlgorithm(int numericId)
    {
        this.numericId = numericId;
    }

    public int getNumericId()
    {
        return numericId;
    }
}
