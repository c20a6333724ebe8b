/*
 * Exposes workflow statuses as a JSON REST resource under "workflow", with each request delegated
 * to StatusStore. The read endpoints need no permission check. The update, create, move and delete
 * endpoints first call servletManager.hasGlossaryManagerPermission and answer 403 "Permission
 * denied" when it is false. A no-cache CacheControl is built once per instance and attached to GET
 * replies and error replies, while successful writes are built without it.
 */
package com.alroro.atlassian.confluence.glossary.rest.workflow;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.ErrorCollection;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.ArrayList;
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
import javax.ws.rs.core.Response;

@Produces({ "application/json" })
@Consumes({ "application/json" })
@Path("workflow")
public class StatusRestResource {

	CacheControl cacheControl;
	private final ActiveObjects ao;
	private final ServletManager servletManager;

	public StatusRestResource(ActiveObjects ao, ServletManager servletManager) {
		this.ao = ao;
		this.servletManager = servletManager;
		
		// Shared by every response of this instance that attaches it, telling clients not to reuse
		// cached answers.
		cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
	}

	@GET
	public Response getAllStatus() {

		// Passes true as the second argument, unlike updateStatus, which calls the one-argument
		// form.
		return Response.ok(StatusStore.getAllStatus(ao, true))
				.cacheControl(cacheControl).build();
	}
	
	@GET
	@Path("reject")
	public Response getRejectStatus() {

		// Id 1 is looked up and returned as a one-element list; if the lookup yields null, the
		// list holds a single null.
		StatusBean rejectStatus = StatusStore.getStatus(ao, 1L);
		List<StatusBean> status = new ArrayList<StatusBean>();
		status.add(rejectStatus);
		
		return Response.ok(status)
				.cacheControl(cacheControl).build();
	}
	
	@GET
	@Path("status")
	public Response getStatus(@QueryParam("id") long id) {

		// A missing "id" query parameter binds to 0 because the parameter is a primitive long.
		StatusBean status = StatusStore.getStatus(ao, id);

		return Response.ok(status)
				.cacheControl(cacheControl).build();
	}

	@PUT
	@Path("{id}")
	public Response updateStatus(@PathParam("id") long id,
			@Context HttpServletRequest request, StatusBean modifications) {

		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		List<StatusBean> allStatus = StatusStore.getAllStatus(ao);
		Result<StatusBean> result;

		// Linear scan for the path id; the first matching status is merged and answered with 200
		// or a 400 carrying the validation errors.
		for (StatusBean status : allStatus) {
			if(status.getId() == id){
				// Merge the status entity within his relative store bean
				result = StatusStore.mergeModsIntoStatus(ao, status, modifications);
				if(result.isValid()){
					return Response.ok(result.getResult()).build();
				}else{
					return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(result.getErrors())).cacheControl(cacheControl).build();
				}				
			}
		}
		
		// No status had the id, so a 400 is returned without any error body.
		return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();

	}
	
	@POST
	public Response createStatus(@Context HttpServletRequest request, StatusBean bean) {
		
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		// Every status created through this endpoint is forced to accepted before it is stored.
		bean.setAccepted(true);
		Result<StatusBean> result = StatusStore.createNewStatusFromBean(ao, bean);
		
		if(result.isValid()){
			// Returns the request bean itself rather than result.getResult().
			return Response.ok(bean).build();
		}else{
			return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(result.getErrors())).cacheControl(cacheControl).build();
		}
	}
	
	@POST
	@Path("/{id}/move")
	public Response movePosition(@PathParam("id") Long id, @Context HttpServletRequest request, StatusMoveBean bean){
		
		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		// position wins over after when both are present; when neither is set, nothing moves and
		// 200 is still returned.
		if(bean.position != null){
			switch(bean.position){
			// Earlier maps to increaseStatusSequence and Later to decreaseStatusSequence.
			case Earlier:
				// Increase Sequence
				StatusStore.increaseStatusSequence(ao, id);
				break;
			case Later:
				// Decrease Sequence
				StatusStore.decreaseStatusSequence(ao, id);
				break;
			case First:
				// Move to start Sequence
				StatusStore.moveToStartStatusSequence(ao, id);
				break;
			case Last:
				// Move to end Sequence
				StatusStore.moveToEndStatusSequence(ao, id);
				break;
			}
		}else if(bean.after != null){
			// For an after link ending in "/workflow/7", the status is moved to follow status 7.
			long afterStatusId = getIdFromSelfLink(bean.after.getPath());
	        StatusStore.moveStatusAfter(ao, id, afterStatusId);
		}
		
		return Response.ok().build();
	}
	
	private long getIdFromSelfLink(String path)
    {
        // Takes the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
        // path is used; a non-numeric segment makes Long.parseLong throw NumberFormatException.
        String idString = path.substring(path.lastIndexOf('/')+1);
        return Long.parseLong(idString);
    }		
	
	@DELETE
	@Path("/{id}")
	public Response deleteStatus(@PathParam("id") Long id, @Context HttpServletRequest request) {

		if (!servletManager.hasGlossaryManagerPermission())
			return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
		// Validity is decided by StatusStore; an invalid result is answered with 400 and its
		// errors.
		Result<StatusBean> result = StatusStore.deleteStatus(ao, id);
		if (!result.isValid())
			return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(result.getErrors())).cacheControl(cacheControl).build();
		return Response.ok().build();
	}
}
