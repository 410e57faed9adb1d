// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.module.pgp.config;

public enum PGPOutputMode
{
    ARMOR, BINARY
}
