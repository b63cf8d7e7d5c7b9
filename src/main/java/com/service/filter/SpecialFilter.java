/*
 * Runs ahead of every servlet on each request. It records the raw container request in the
 * thread's SystemProperties, tags the log context with a counter-based id, and passes wrapped
 * request and response objects down the chain.
 */
package com.service.filter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.MDC;

import com.io.SpecialRequest;
import com.io.SpecialResponse;
import com.util.SystemConstant;
import com.util.SystemProperties;

/**
 * Stores the original request and a new request id for each request, then passes the request
 * and response on in SpecialRequest and SpecialResponse.
 */
public class SpecialFilter implements Filter
{

    /**
     * All threads share this counter. incrementAndGet gives ids that are unique and rise from 1,
     * with no locking.
     */
    private static final AtomicLong requests = new AtomicLong();

    @Override
    public void init(FilterConfig config)
    {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        // The request is stored before it is wrapped, so later code on this thread gets the
        // container's own object, not the wrapper.
        SystemProperties.put(SystemConstant.ORIG_REQ_KEY, request);
        MDC.put("requestid", String.valueOf(requests.incrementAndGet()));
        // The casts require an HTTP container; a non-HTTP request would throw ClassCastException.
        chain.doFilter(new SpecialRequest((HttpServletRequest) request), new SpecialResponse(
                (HttpServletResponse) response));
    }

    @Override
    public void destroy()
    {
    }

}
