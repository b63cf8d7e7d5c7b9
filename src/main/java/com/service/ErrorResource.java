/*
 * A JAX-RS resource whose PUT and GET handlers both answer with status 500 and an empty entity,
 * ignoring the request, the response and the body they are given.
 */
package com.service;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class ErrorResource
{
    @PUT
    public Response put(@Context HttpServletRequest req, @Context HttpServletResponse response,
            InputStream body)
    {
        return Response.status(500).build();
    }

    @GET
    public Response get(@Context HttpServletRequest req, @Context HttpServletResponse response,
            InputStream body)
    {
        return Response.status(500).build();
    }
}
