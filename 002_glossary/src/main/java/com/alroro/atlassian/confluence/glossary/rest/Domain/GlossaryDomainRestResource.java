/*
 * Exposes JSON endpoints that list and fetch domains, create, edit, delete and reorder them, and
 * add or remove reviewer groups. Reads go straight to GlossaryDomainStore. Every write first asks
 * ServletManager for glossary-manager permission and answers 403 when it is missing. Handlers turn
 * the store's Result into either the bean or a 400 carrying an ErrorCollection. Reviewer groups
 * are stored as one comma-separated string per domain, so the reviewer handlers split it into a
 * list, edit the list and join it back before saving.
 */
package com.alroro.atlassian.confluence.glossary.rest.Domain;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.ErrorCollection;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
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

@Path("domains")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class GlossaryDomainRestResource {

	private final ActiveObjects ao;
	private final ServletManager servletManager;
	// No-cache header built once in the constructor and not reassigned afterwards; it is attached
	// to the reads, to every error response and to the reviewer replies.
	CacheControl cacheControl;
	
    public GlossaryDomainRestResource(ActiveObjects ao, ServletManager servletManager) {
        this.ao = ao;
        this.servletManager = servletManager;
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    @GET
    public Response getAllDomains() {
        // Domains come back in ascending stored position, which is the order clients see.
        List<GlossaryDomainBean> domains = GlossaryDomainStore.getDomains(ao);
        
        return Response.ok(domains)
            .cacheControl(cacheControl)
            .build();
    }
    
    @GET
    @Path("domain")
    public Response getDomain(@QueryParam("id") Integer id) {
        
    	// An id that matches no row yields the domain in first position rather than a 404.
    	GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, id);
    	
        return Response.ok(domain)
            .cacheControl(cacheControl)
            .build();
    }

    @PUT
    @Path("{id}")
    public Response updateDomain(
        @PathParam("id") long id,
        @Context HttpServletRequest request,
        GlossaryDomainBean modifications) {
    	if (!servletManager.hasGlossaryManagerPermission())
    		return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
    	
    	// Scans the full list instead of calling getDomain, so an unknown id falls through to the
    	// bare 400 at the end rather than editing the first domain.
    	List<GlossaryDomainBean> domains = GlossaryDomainStore.getDomains(this.ao);
    	
    	for (GlossaryDomainBean domain : domains) {
    		if (domain.getId() == id) {
		    	// Validation runs against the modifications. Fields left null in the body keep
		    	// their stored values, and reviewer groups are never touched here.
		    	Result<GlossaryDomainBean> domainResult = GlossaryDomainStore.mergeModsIntoDomain(this.ao, domain, modifications);
		        
		        if (domainResult.isValid()) {
		            return Response.ok(domainResult.getResult()).build();
		        } else {
		            return Response.status(Response.Status.BAD_REQUEST)
		                .entity(new ErrorCollection(domainResult.getErrors()))
		                .cacheControl(cacheControl)
		                .build();
		        }
    		}
    	}
    	// Reached only when no domain has the requested id; this 400 has no body.
    	return Response.status(Response.Status.BAD_REQUEST)
        		.cacheControl(cacheControl)
                .build();
    }

    @POST
    @Path("/{id}/move")
    public Response movePosition(
		@PathParam("id") Long id,
		@Context HttpServletRequest request,
		GlossaryDomainMoveBean bean
	) {
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		
    	// position wins when both fields are set. With neither set, nothing moves but the reply is
    	// still 200.
    	if (bean.position != null) {
			
    		switch (bean.position) {
    			case Earlier:
    				// Earlier maps to the store's increase call and Later to its decrease call;
    				// the direction each one moves is decided inside CollectionReorderer.
    				GlossaryDomainStore.increaseDomainSequence(this.ao, id);
    				break;
    			case Later:
    				GlossaryDomainStore.decreaseDomainSequence(this.ao, id);
    				break;
    			case First:
    				GlossaryDomainStore.moveToStartDomainSequence(this.ao, id);
    				break;
    			case Last:
    				GlossaryDomainStore.moveToEndDomainSequence(this.ao, id);
    				break;
    			default:
    				break;
    		}
    		
		} else if(bean.after != null) {
			// after is a self link such as .../domains/42, so only its last path segment is used
			// as the id, here 42.
			long afterDomainId = getDomainIdFromSelfLink(bean.after.getPath());
			GlossaryDomainStore.moveDomainAfter(this.ao, id, afterDomainId);
		}
		
		return Response.ok().build();
    }
    
    @POST
    public Response createDomain(@Context HttpServletRequest request, GlossaryDomainBean domainBean) {
    	if (!servletManager.hasGlossaryManagerPermission())
    		return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
    	Result<GlossaryDomainBean> domainResult = GlossaryDomainStore.createNewDomainFromBean(ao, domainBean);
    	if (domainResult.isValid()) {
            // The store set the generated id on this same bean inside its transaction, so the
            // reply carries the new id.
            return Response.ok(domainBean).build();
        } else {   
            return Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorCollection(domainResult.getErrors()))
                .cacheControl(cacheControl)
                .build();
        }
    }
    
    @DELETE
    @Path("/{id}")
    public Response deleteDomain(@PathParam("id") Long id, @Context HttpServletRequest request) {
    	if (!servletManager.hasGlossaryManagerPermission())
    		return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
    	// The store ignores ids with no row, so deleting a missing domain still answers 200.
    	GlossaryDomainStore.deleteDomain(ao, id);
    	return Response.ok().build();
    }
    
    private long getDomainIdFromSelfLink(String path) {
		// Takes everything after the last slash. A trailing slash or a non-numeric tail makes
		// parseLong throw NumberFormatException.
		String domainIdString = path.substring(path.lastIndexOf('/') + 1);
		return Long.parseLong(domainIdString);
	}
    
    @PUT
    @Path("reviewers/{id}")
    public Response addReviewers(@PathParam("id")  Long id, @QueryParam("managers") String managers){
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		List<String> oldManagers = new ArrayList<>();
		
		List<String> managersToAdd = Arrays.asList(StringUtils.splitCommaSeparatedString(managers));
		
		//Get The Available Managers List
		GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(this.ao, id);
		// An unknown id comes back as the first domain, whose reviewers must not change
		if (domainBean.getId().longValue() != id)
			return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
		
		String domainManagers = domainBean.getGroups();
		
		//Get the existing manager list
		if (domainManagers != null) {
			// Copied into an ArrayList because Arrays.asList is fixed-size and the addAll below
			// must grow it. Example: stored a,b plus managers b,c gives a,b,b,c, which the HashSet
			// reduces to a, b and c in no guaranteed order.
			oldManagers = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(domainManagers)));
		}
		
		//Add the list
		oldManagers.addAll(managersToAdd);
		
		//Make sure there are no duplicates
		List<String> managersWithoutDuplicates = new ArrayList<>(new HashSet<>(oldManagers));
		
		//Set the new managers to the bean
		domainBean.setGroups(StringUtils.createCommaSeperatedString(managersWithoutDuplicates));
		
		//Save the domain
		GlossaryDomainStore.updateDomainReviewers(this.ao, domainBean);
		// The reply is the plain string done, not the updated bean.
		return Response.ok("done")
	    		.cacheControl(cacheControl)
	            .build();
    }
	
    
    @DELETE
    @Path("reviewer/{id}/{group}")
    public Response deleteReviewer(@PathParam("id") Long id, @PathParam("group") String group){
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		List<String> oldManagers = new ArrayList<>();
		
		//Get The Available Managers List
		GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(this.ao, id);
		// An unknown id comes back as the first domain, whose reviewers must not change
		if (domainBean.getId().longValue() != id)
			return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
		
		String domainManagers = domainBean.getGroups();
		
		//Get the existing manager list
		if (domainManagers != null) {
			oldManagers = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(domainManagers)));
		}
		
		// Removing through the iterator avoids ConcurrentModificationException and drops every
		// copy of the group. The match is exact and case-sensitive, and a group that is absent
		// still leads to a save.
		Iterator<String> iter = oldManagers.listIterator();
		
		while (iter.hasNext()) {
		    String manager = iter.next();
		    
		    if (manager.equals(group)) {
		        iter.remove();
		    }
		}
		

		//Make sure there are no duplicates
		List<String> managersWithoutDuplicates = new ArrayList<>(new HashSet<>(oldManagers));
		
		//Set the new managers to the bean
		domainBean.setGroups(StringUtils.createCommaSeperatedString(managersWithoutDuplicates));
		
		//Save the domain
		GlossaryDomainStore.updateDomainReviewers(this.ao, domainBean);
		return Response.ok("done")
	    		.cacheControl(cacheControl)
	            .build();
    }
    	
}
