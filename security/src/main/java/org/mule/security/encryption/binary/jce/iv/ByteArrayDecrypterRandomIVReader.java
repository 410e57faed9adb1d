/*
 * Reads an initialization vector as a copy of the first ivLength bytes of an in-memory array.
 */
package org.mule.security.encryption.binary.jce.iv;

import java.io.IOException;
import java.util.Arrays;

public class ByteArrayDecrypterRandomIVReader implements DecrypterRandomIVReader
{

    private final int ivLength;
    private final byte[] content;

    public ByteArrayDecrypterRandomIVReader(int ivLength, byte[] content)
    {
        this.ivLength = ivLength;
        this.content = content;
    }

    @Override
    public byte[] read() throws IOException
    {
        // If ivLength exceeds content.length, copyOfRange pads the result with zero bytes.
        return Arrays.copyOfRange(content, 0, ivLength);
    }
   
}
