/*
 * Wraps a request so that an Accept header containing "html" is reported as application/xml, while
 * every other header, and a blank Accept, comes through unchanged.
 */
package com.io;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.StringUtils;

public class SpecialRequest extends HttpServletRequestWrapper
{

    private HttpServletRequest srq;

    public HttpServletRequest getSrq()
    {
        return srq;
    }

    public void setSrq(HttpServletRequest srq)
    {
        this.srq = srq;
    }

    public SpecialRequest(HttpServletRequest srq)
    {
        super(srq);
        this.setSrq(srq);
    }

    @Override
    public String getHeader(String name)
    {
        if ("accept".equalsIgnoreCase(name))
        {
            String accept = super.getHeader(name);
            // The match is case-sensitive: "text/html,application/xhtml+xml" becomes
            // "application/xml", but "TEXT/HTML" is returned as sent.
            if (StringUtils.isNotBlank(accept) && accept.contains("html"))
            {
                return "application/xml";
            }
        }
        return super.getHeader(name);
    }

}
