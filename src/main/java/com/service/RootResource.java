/*
 * These are sub-resource locators. Each matching request gets a new resource object built by the
 * methods below.
 */
package com.service;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

/**
 * Hands out the sub-resources: /error to ErrorResource, /{id} to ObjectService.
 */
@Path("/")
public class RootResource
{
    @Path("error")
    public ErrorResource error()
    {
        return new ErrorResource();
    }

    @Path("{id}")
    public ObjectService object(@PathParam("id") String id)
    {
        return new ObjectService(id);
    }
}
