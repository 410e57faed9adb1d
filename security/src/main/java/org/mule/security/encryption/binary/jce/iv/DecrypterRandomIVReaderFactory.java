/*
 * Chooses the reader for an initialization vector by its source: an in-memory array gets a copying
 * reader, and an input stream gets a reader that consumes bytes from it.
 */
package org.mule.security.encryption.binary.jce.iv;

import java.io.InputStream;

public class DecrypterRandomIVReaderFactory
{

    public static DecrypterRandomIVReader create(int ivLength, byte[] content)
    {
        return new ByteArrayDecrypterRandomIVReader(ivLength, content);
    }

    public static DecrypterRandomIVReader create(int ivLength, InputStream in)
    {
        return new InputStreamDecrypterRandomIVReader(ivLength, in);
    }

}
