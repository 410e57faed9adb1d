/*
 * Reads an initialization vector by consuming exactly ivLength bytes from a stream, leaving the
 * stream open and positioned just after them.
 */
package org.mule.security.encryption.binary.jce.iv;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class InputStreamDecrypterRandomIVReader implements DecrypterRandomIVReader
{

    private final int ivLength;
    private final InputStream in;

    public InputStreamDecrypterRandomIVReader(int ivLength, InputStream in)
    {
        this.ivLength = ivLength;
        this.in = in;
    }

    @Override
    public byte[] read() throws IOException
    {
        // Throws IOException if the stream ends before ivLength bytes arrive.
        return IOUtils.toByteArray(in, ivLength);
    }
}
