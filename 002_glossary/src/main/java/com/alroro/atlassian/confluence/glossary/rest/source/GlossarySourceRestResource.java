/*
 * Exposes glossary sources as JSON REST under the sources path, for listing, reading, creating,
 * updating, reordering, disabling and deleting them. Each handler hands storage to static
 * GlossarySourceStore methods, passing the injected ActiveObjects service. Handlers that change
 * data first ask ServletManager for glossary-manager permission and answer 403 before touching the
 * store; the three GET handlers make no such check. Validation failures come back from the store
 * as Result objects and are turned into 400 responses that carry an ErrorCollection.
 */
package com.alroro.atlassian.confluence.glossary.rest.source;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.ErrorCollection;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST resource for managing glossary sources
 *
 *
 */

@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Path("sources")
public class GlossarySourceRestResource
{
	// Built once in the constructor and attached to responses so that clients are told not to
	// cache them.
	CacheControl cacheControl;
	/**
	 * Constructor that requires a reference to the {@link com.atlassian.activeobjects.external.ActiveObjects} service,
	 * which is later used to query and persist glossary sources.
	 * @param ao the AO service
	 */
	public GlossarySourceRestResource(final ActiveObjects ao, final ServletManager servletManager)
	{
		this.ao = ao;
		this.servletManager = servletManager;
		cacheControl = new CacheControl();
		cacheControl.setNoCache(true);

	}

	@GET
	public Response getAllSources()
	{
		// Includes disabled sources, unlike the active endpoint below.
		List<GlossarySourceBean> sources = GlossarySourceStore.getAllSourcesDisabledIncluded(ao);
		return Response.ok(sources).cacheControl(cacheControl).build();
	}

	@GET
	@Path("active")
	public Response getAllActiveSources()
	{
		List<GlossarySourceBean> sources = GlossarySourceStore.getAllActiveSources(ao);
		return Response.ok(sources).cacheControl(cacheControl).build();
	}

	@GET
	@Path("source")
	public Response getSource(@QueryParam("id") final Integer id)
	{
		final GlossarySourceBean source = GlossarySourceStore.getSource(ao, id);
		return Response.ok(source).cacheControl(cacheControl).build();
	}

	@PUT
	@Path("{id}")
	public Response updateSource(@PathParam("id") final long id, @Context HttpServletRequest request, GlossarySourceBean modifications)
	{
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		// Finds the target by scanning every source, disabled ones included; an id that matches
		// none falls through to a 400 with no body.
		List<GlossarySourceBean> sources = GlossarySourceStore.getAllSourcesDisabledIncluded(ao);
		for (GlossarySourceBean source : sources)
		{
			if (source.getId() == id)
			{
				// The store merges the request's fields into the existing source and reports
				// validation problems in the Result rather than throwing.
				Result<GlossarySourceBean> sourceResult  = GlossarySourceStore.mergeModsIntoSource(ao, source, modifications);
				if (sourceResult.isValid()) 
				{
					return Response.ok(sourceResult.getResult()).build();
				}
				else 
				{
					return Response.status(Status.BAD_REQUEST).entity(new ErrorCollection(sourceResult.getErrors())).cacheControl(cacheControl).build();
				}
			}
		}
		return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
	}

    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") Long id, @Context HttpServletRequest request, GlossarySourceMoveBean bean)
    {
    	if (!servletManager.hasGlossaryManagerPermission())
    		return Response.status(Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
    	// position is checked first, so when a request carries both position and after, after is
    	// ignored. With neither field set, the call still answers 200 and nothing moves.
    	if (bean.position != null) {
   		 	switch (bean.position)
   		 	{
   		 	 case Earlier:
   		 		 // Earlier maps to increaseSourceSequence and Later to decreaseSourceSequence.
   		 		 GlossarySourceStore.increaseSourceSequence(ao, id);
   		 		 break;
   		 	 case Later:
   		 		GlossarySourceStore.decreaseSourceSequence(ao, id);
   		 		 break;
   		 	 case First:
   		 		GlossarySourceStore.moveToStartSourceSequence(ao, id);
   		 		 break;
   		 	 case Last:
   		 		GlossarySourceStore.moveToEndSourceSequence(ao, id);
   		 		 break;
   		 	}
    	}
    	else if (bean.after != null) 
    	{	
    		// after is a self link and only its last path segment is used, so a link ending in
    		// /sources/42 places this source after source 42.
    		long afterSourceId = getSourceIdFromSelfLink(bean.after.getPath());
    		GlossarySourceStore.moveSourceAfter(ao, id, afterSourceId);
    	}
         return Response.ok().build();
    }
	
	@POST
	public Response createSource(@Context HttpServletRequest request, GlossarySourceBean bean)
	{
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		Result<GlossarySourceBean> result = GlossarySourceStore.createNewSourceFromBean(ao, bean);
		if (result.isValid()) {
			// Replies with the submitted bean, not with the store's result object.
			return Response.ok(bean).build();
		}
		else {
			return Response.status(Status.BAD_REQUEST).entity(new ErrorCollection(result.getErrors())).cacheControl(cacheControl).build();
		}
	}

	@DELETE
	@Path("/disable/{id}")
	public Response disableSource(@PathParam("id") Long id, @Context HttpServletRequest request)
	{
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		GlossarySourceStore.toggleSourceStatus(ao, id);
		return Response.ok().build();
	}

	@DELETE
	@Path("/{id}")
	public Response deleteSource(@PathParam("id") Long id, @Context HttpServletRequest request)
	{
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		GlossarySourceStore.deleteSource(ao, id);
		return Response.ok().build();
	}

	private long getSourceIdFromSelfLink(String path)
	{
		// Takes the text after the last slash, so "/x/sources/42" gives 42. A trailing slash
		// leaves an empty string, and that or any non-numeric segment makes parseLong throw
		// NumberFormatException.
		String sourceIdString = path.substring(path.lastIndexOf('/') +1);
		return Long.parseLong(sourceIdString);
	}

	// Set through the constructor and shared by all handlers.
	private final ActiveObjects ao;
	private final ServletManager servletManager;

}
