package org.mule.security.encryption.binary.jce.iv;

import java.io.IOException;

/**
 * Supplies the initialization vector needed for decryption. Each implementation reads it from its
 * own input source.
 */
public interface DecrypterRandomIVReader
{

    /**
     * Reads the initialization vector from the underlying input source.
     * 
     * @return a byte[] of <code>ivLength</code> length
     * @throws IOException if something goes wrong reading the array
     */
    byte[] read() throws IOException;
   
}
