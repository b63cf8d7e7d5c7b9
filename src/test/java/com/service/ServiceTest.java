/*
 * Integration tests that start the real server on a free port and capture log4j output, with the
 * request id prefix, in a shared StringWriter. They check HTTP answers, log lines and the static
 * infomap of SpecialOutPutStream. A Probe servlet is added after startup to inspect what servlets
 * receive. Several tests clear the log buffer or infomap first, because both are shared by all
 * tests in the class.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.io.SpecialOutPutStream;
import com.util.ConnMgrUtil;
import com.util.SystemConstant;
import com.util.SystemProperties;

/**
 * Starts the service as Main does, on a free port, and calls it over HTTP.
 */
public class ServiceTest
{
    /**
     * The pattern puts the filter's MDC id in brackets before each message. Lines logged outside a
     * request get empty brackets.
     */
    private static final StringWriter log = new StringWriter();

    private static Server server;

    private static String base;

    /**
     * Log snapshot taken right after startup, before any test writes to the log.
     */
    private static String started;

    @BeforeClass
    public static void start() throws Exception
    {
        Logger.getRootLogger().addAppender(
                new WriterAppender(new PatternLayout("[%X{requestid}] %m%n"), log));
        // Port 0 lets the operating system pick a free port; the real port is read back from the
        // first connector.
        server = Main.start(0);
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
        started = log.toString();
        ((ServletContextHandler) server.getHandler())
                .addServlet(new ServletHolder(new Probe()), "/probe");
    }

    /**
     * Answers the Accept header it sees and whether the stored request is Jetty's current one;
     * with drop=stored or drop=current it closes the connection through that branch instead.
     */
    static class Probe extends HttpServlet
    {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
        {
            // This is read before either drop branch runs, so the answer compares what the filter
            // stored.
            Object stored = SystemProperties.get(SystemConstant.ORIG_REQ_KEY);
            if ("current".equals(req.getParameter("drop")))
            {
                // drop=current clears the stored request before the close, so closeConnection runs
                // without it; drop=stored leaves it in place.
                SystemProperties.put(SystemConstant.ORIG_REQ_KEY, null);
            }
            if (req.getParameter("drop") != null)
            {
                ConnMgrUtil.closeConnection();
            }
            // The comparison is by identity, so it is true only when the filter stored Jetty's
            // exact current request object.
            res.getWriter().print(req.getHeader("Accept") + " "
                    + (stored == HttpConnection.getCurrentConnection().getRequest()));
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /** Answers "status body". */
    static String call(String method, String path, String body, String... accept) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        for (String value : accept)
        {
            conn.setRequestProperty("Accept", value);
        }
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = conn.getResponseCode();
        // For 4xx and 5xx statuses the body comes on the error stream. Either stream may be null,
        // so an empty stream takes its place.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        Scanner text = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in,
                "UTF-8");
        // The \A delimiter makes next() return all the remaining text. An empty body leaves a
        // trailing space, for example "200 ".
        return status + " " + (text.useDelimiter("\\A").hasNext() ? text.next() : "");
    }

    @Test
    public void startLogsStart()
    {
        assertTrue(started.contains("] start!"));
    }

    @Test
    public void putEchoesBodyWithTime() throws IOException
    {
        // The answer must start with a bracketed request id and echo the sent number back.
        String answer = call("PUT", "/abc", "1797000000");
        assertTrue(answer, answer.matches(
                "200 \\[.*\\] the curl time is: 1797000000\\. now time is: \\d+\\."));
    }

    @Test
    public void getAnswersEmpty200() throws IOException
    {
        assertEquals("200 ", call("GET", "/abc", null));
    }

    @Test
    public void errorAnswersEmpty500() throws IOException
    {
        assertEquals("500 ", call("PUT", "/error", "x"));
        assertEquals("500 ", call("GET", "/error", null));
    }

    @Test
    public void putOfNullIsEmptyAndLogsDurationsHundredPerLineAndClears()
    {
        SpecialOutPutStream.infomap.clear();
        for (int i = 0; i < 250; i++)
        {
            SpecialOutPutStream.infomap.put(i, 7L);
        }
        Response answer = new ObjectService("abc").putData(null, null, null);
        assertTrue(answer.getEntity().toString().contains("] it is empty! "));
        // The 250 entries of 7 must be logged as lines of 100, 100 and 50 values, each value
        // followed by a comma, and the map must be empty afterwards.
        String line = StringUtils.repeat("7,", 100);
        assertTrue(log.toString()
                .endsWith(line + "\n" + line + "\n" + StringUtils.repeat("7,", 50) + "\n"));
        assertTrue(SpecialOutPutStream.infomap.isEmpty());
    }

    @Test
    public void blockWritesDuringPutsAreAllTimedAndLogged() throws Exception
    {
        SpecialOutPutStream.infomap.clear();
        log.getBuffer().setLength(0);
        // Two threads each make 100000 one-byte block writes on their own stream, while this
        // thread keeps issuing puts that drain infomap.
        Runnable writes = () ->
        {
            SpecialOutPutStream out = new SpecialOutPutStream(new ServletOutputStream()
            {
                @Override
                public void write(int b)
                {
                }
            });
            try
            {
                for (int i = 0; i < 100000; i++)
                {
                    out.write(new byte[1], 0, 1);
                }
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        };
        Thread first = new Thread(writes);
        Thread second = new Thread(writes);
        first.start();
        second.start();
        while (first.isAlive() || second.isAlive())
        {
            assertEquals(200, new ObjectService("abc").putData(null, null, "1").getStatus());
        }
        // One last put after both threads finish drains what is left. Every write, 200000 in all,
        // must then appear exactly once as a comma in the log.
        new ObjectService("abc").putData(null, null, "1");
        assertEquals(200000, StringUtils.countMatches(log.toString(), ","));
    }

    @Test
    public void eachRequestHasItsOwnId() throws IOException
    {
        String first = call("PUT", "/abc", "1");
        log.getBuffer().setLength(0);
        String second = call("PUT", "/abc", "1");
        // The answer looks like "200 [id] ..."; index 4 skips the status and the space after it.
        String id = second.substring(4, second.indexOf(']') + 1);
        assertTrue(second, id.matches("\\[\\d+\\]"));
        // The id must differ between the two requests and must prefix the first line logged during
        // the second one.
        assertFalse(first.contains(id));
        assertTrue(log.toString().startsWith(id + " "));
    }

    @Test
    public void putLogsWritesOfResponsesBeforeThenStartsOver() throws IOException
    {
        // The first call drains what earlier tests left behind. The second then logs the first
        // response's block writes on one line, and the third must log the same shape for the
        // second response.
        call("PUT", "/abc", "1");
        log.getBuffer().setLength(0);
        call("PUT", "/abc", "1");
        String logged = log.toString();
        log.getBuffer().setLength(0);
        call("PUT", "/abc", "1");
        assertTrue(logged, logged.matches("\\[\\d+\\] (\\d+,)+\n"));
        assertEquals(logged.replaceAll("\\d+", "0"), log.toString().replaceAll("\\d+", "0"));
    }

    @Test
    public void htmlAcceptReachesServletsAsXml() throws IOException
    {
        // An Accept value that contains text/html reaches servlets as application/xml, while
        // text/plain passes through unchanged. In both cases the stored request is Jetty's own.
        assertEquals("200 application/xml true",
                call("GET", "/probe", null, "text/html,application/xhtml+xml"));
        assertEquals("200 text/plain true", call("GET", "/probe", null, "text/plain"));
    }

    @Test
    public void closeConnectionDropsTheRequest()
    {
        // Both branches must drop the connection, so the client gets an IOException instead of an
        // answer.
        assertThrows(IOException.class, () -> call("GET", "/probe?drop=stored", null));
        assertThrows(IOException.class, () -> call("GET", "/probe?drop=current", null));
    }
}
