package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.io.SpecialOutPutStream;

/**
 * Starts the service as Main does, on a free port, and calls it over HTTP.
 */
public class ServiceTest
{
    private static final StringWriter log = new StringWriter();

    private static Server server;

    private static String base;

    private static String started;

    @BeforeClass
    public static void start() throws Exception
    {
        Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("[%X{requestid}] %m%n"), log));
        server = Main.start(0);
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
        started = log.toString();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /** Answers "status body". */
    static String call(String method, String path, String body) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        Scanner text = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8");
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
        String answer = call("PUT", "/abc", "1797000000");
        assertTrue(answer, answer.matches("200 \\[.*\\] the curl time is: 1797000000\\. now time is: \\d+\\."));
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
    public void nullBodyIsEmpty()
    {
        Response answer = new ObjectService("abc").putData(null, null, null);
        assertTrue(answer.getEntity().toString().contains("] it is empty! "));
    }

    @Test
    public void putLogsDurationsHundredPerLineAndClears()
    {
        SpecialOutPutStream.infomap.clear();
        for (int i = 0; i < 250; i++)
        {
            SpecialOutPutStream.infomap.put(i, 7L);
        }
        new ObjectService("abc").putData(null, null, "x");
        String line = StringUtils.repeat("7,", 100);
        assertTrue(log.toString().endsWith(line + "\n" + line + "\n" + StringUtils.repeat("7,", 50) + "\n"));
        assertTrue(SpecialOutPutStream.infomap.isEmpty());
    }
}
