/*
 * Wraps a servlet output stream and times each array write, recording its duration in milliseconds
 * in a static map keyed by a global sequence number that every instance shares. Single-byte writes
 * pass straight through untimed. ObjectService reads and clears the map under the same lock.
 */
package com.io;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecialOutPutStream extends ServletOutputStream
{

    private static final Logger logger = LoggerFactory.getLogger(SpecialOutPutStream.class);

    private ServletOutputStream op;

    private static int count = 0;

    // duration in milliseconds of each block write, keyed by write sequence number
    public static HashMap<Integer, Long> infomap = new HashMap<Integer, Long>();

    public SpecialOutPutStream(ServletOutputStream op)
    {
        this.op = op;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            long startTime = System.currentTimeMillis();
            op.write(b, off, len);
            synchronized (infomap)
            {
                // The counter is advanced inside the map lock, so concurrent writers each get a
                // distinct key.
                infomap.put(count, System.currentTimeMillis() - startTime);
                count++;
            }

        }
        catch (IOException e)
        {
            logger.error("catch some error!" + e);
            throw e;
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        op.write(b);

    }

}
