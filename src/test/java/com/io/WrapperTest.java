/*
 * Unit tests for the response and stream wrappers that run without a server. A dynamic proxy
 * stands in for the servlet response and answers every method with the sink stream. The sink's
 * writes fail once the broken flag is set.
 */
package com.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class WrapperTest
{
    private boolean broken;

    private final ServletOutputStream sink = new ServletOutputStream()
    {
        @Override
        public void write(int b) throws IOException
        {
            if (broken)
            {
                throw new IOException("broken");
            }
        }
    };

    @Test
    public void responseHandsBackOneStreamWrapper() throws IOException
    {
        SpecialResponse response = new SpecialResponse((HttpServletResponse) Proxy
                .newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {HttpServletResponse.class }, (p, m, a) -> sink));
        assertTrue(response.getOutputStream() instanceof SpecialOutPutStream);
        // Repeated calls must return the same wrapper instance.
        assertSame(response.getOutputStream(), response.getOutputStream());
    }

    @Test
    public void onlySuccessfulBlockWritesAreTimed() throws IOException
    {
        // infomap is static, so it is cleared first to count only this test's entries.
        SpecialOutPutStream.infomap.clear();
        SpecialOutPutStream out = new SpecialOutPutStream(sink);
        out.write(1);
        out.write(new byte[4], 0, 4);
        broken = true;
        assertThrows(IOException.class, () -> out.write(new byte[4], 0, 4));
        // The one-byte write and the failed block write add no entry; only the successful block
        // write is timed.
        assertEquals(1, SpecialOutPutStream.infomap.size());
    }
}
