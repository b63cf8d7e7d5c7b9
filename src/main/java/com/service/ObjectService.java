/*
 * A JAX-RS resource bound to an id. PUT replies 200 with text that echoes the body, the request id
 * from the log4j MDC and the current time, then logs and empties the write durations gathered by
 * SpecialOutPutStream. GET answers 200 with no entity.
 */
package com.service;

import com.io.SpecialOutPutStream;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectService
{

    private static final Logger logger = LoggerFactory.getLogger(ObjectService.class);

    private String id;

    public ObjectService(String id)
    {
        this.id = id;
    }

    @PUT
    public Response putData(@Context HttpServletRequest req, @Context HttpServletResponse response,
            String body)
    {

        Response.ResponseBuilder builder = null;
        try
        {

            if (body != null)
            {
                // If the MDC holds no requestid, string concatenation puts the text null in its
                // place.
                builder = Response.ok("[" + MDC.get("requestid") + "] "
                        + "the curl time is: " + body + ". now time is: "
                        + System.currentTimeMillis() + ".");
            }
            else
            {
                builder = Response.ok("[" + MDC.get("requestid") + "] "
                        + "it is empty! " + System.currentTimeMillis() + ".");
            }

            // log the recorded write durations, 100 per line
            StringBuffer sb = new StringBuffer(10);
            int i = 0;
            // Reading and clearing under the map's own lock keeps writers from adding entries
            // between the loop and the clear, so no duration is dropped unlogged.
            synchronized (SpecialOutPutStream.infomap)
            {
                for (Map.Entry<Integer, Long> entry : SpecialOutPutStream.infomap.entrySet())
                {
                    sb.append(entry.getValue() + ",");
                    i++;
                    // A line break follows every 100th value. For example, 250 durations give two
                    // full lines of 100 and a last line of 50, with each value followed by a
                    // comma.
                    if (i % 100 == 0)
                        sb.append('\n');
                }
                SpecialOutPutStream.infomap.clear();
            }
            logger.warn(sb.toString());
        }
        catch (Exception e)
        {
            // Any failure, including one while building the log text, turns the reply into a bare
            // 500.
            builder = Response.status(500);

        }
        return builder.build();
    }

    @GET
    public Response getData(@Context HttpServletRequest req, @Context HttpServletResponse response,
            InputStream body)
    {
        return Response.status(200).build();
    }

}
