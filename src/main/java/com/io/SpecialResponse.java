/*
 * Wraps a response so that its output stream is replaced by a SpecialOutPutStream, which lets the
 * write timings of the response body be recorded.
 */
package com.io;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SpecialResponse extends HttpServletResponseWrapper
{

    private HttpServletResponse srs;

    private ServletOutputStream sop;

    public SpecialResponse(HttpServletResponse res)
    {
        super(res);
        setSrs(res);
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        // The stream is created on the first call and reused afterwards. Without an underlying
        // response, the stored value, possibly null, is returned.
        if (sop == null && srs != null)
        {
            sop = new SpecialOutPutStream(srs.getOutputStream());
        }
        return sop;
    }

    public HttpServletResponse getSrs()
    {
        return srs;
    }

    public void setSrs(HttpServletResponse srs)
    {
        this.srs = srs;
    }

    public ServletOutputStream getSop()
    {
        return sop;
    }

    public void setSop(ServletOutputStream sop)
    {
        this.sop = sop;
    }

}
