/*
 * Builds an embedded Jetty server whose one servlet context sends every request through the
 * listener, the filter and a CXF JAX-RS servlet, then returns it already running. main blocks on
 * that server until it stops.
 */
package com.service;

import java.util.EnumSet;

import org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet;
import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.service.filter.SpecialFilter;
import com.service.listener.SpecialListener;

/**
 * Starts the service on embedded Jetty, on the port given as first argument (8080 when none).
 */
public final class Main
{
    public static void main(String[] args) throws Exception
    {
        // join keeps the main thread alive until the server stops. A non-numeric argument makes
        // parseInt throw before anything starts.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    /**
     * Starts Jetty with the listener, the filter and the CXF servlet serving RootResource on /*;
     * port 0 takes a free port.
     */
    public static Server start(int port) throws Exception
    {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addEventListener(new SpecialListener());
        // The filter runs only on REQUEST dispatches, not on forwards, includes or error
        // dispatches.
        context.addFilter(SpecialFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        ServletHolder cxf = new ServletHolder(new CXFNonSpringJaxrsServlet());
        // CXF reads this init parameter to find the root resource class by its name.
        cxf.setInitParameter("jaxrs.serviceClasses", RootResource.class.getName());
        context.addServlet(cxf, "/*");
        server.setHandler(context);
        // start binds the port before it returns, so a caller that passes 0 can read the chosen
        // port from the connector.
        server.start();
        return server;
    }

    private Main()
    {
    }
}
