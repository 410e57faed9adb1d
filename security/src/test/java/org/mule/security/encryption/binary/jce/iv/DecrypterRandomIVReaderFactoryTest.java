/*
 * Checks both ways the factory reads an IV. From an array it copies the leading bytes and can be
 * read again. From a stream it consumes exactly the IV length. A stream shorter than the IV fails
 * with IOException.
 */
package org.mule.security.encryption.binary.jce.iv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class DecrypterRandomIVReaderFactoryTest
{

    private final byte[] content = {1, 2, 3, 4, 5, 6};

    @Test
    public void readsTheIvFromAnArrayWithoutConsumingIt() throws IOException
    {
        DecrypterRandomIVReader reader = DecrypterRandomIVReaderFactory.create(4, content);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, reader.read());
        // A second read gives the same four bytes, so reading from an array does not move any
        // position.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, reader.read());
    }

    @Test
    public void readsTheIvFromAStreamAndLeavesItJustAfter() throws IOException
    {
        InputStream in = new ByteArrayInputStream(content);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, DecrypterRandomIVReaderFactory.create(4, in).read());
        // The next byte is 5, so exactly the first 4 of the 6 bytes were taken.
        assertEquals(5, in.read());
    }

    @Test(expected = IOException.class)
    public void refusesAStreamShorterThanTheIv() throws IOException
    {
        // The IV needs 8 bytes but only 6 are available.
        DecrypterRandomIVReaderFactory.create(8, new ByteArrayInputStream(content)).read();
    }
}
