/*
 * Exposes glossary languages through a JSON REST endpoint and hands every read and write to the
 * static GlossaryLanguageStore methods, using the injected ActiveObjects. Reads have no permission
 * check. Each write first asks ServletManager for glossary manager permission and returns 403 if
 * it is not granted. Validation errors from the store come back as a 400 carrying an
 * ErrorCollection. A move request picks either a relative Position or an anchor language given by
 * URI; the last path segment of that URI is parsed as the anchor's id.
 */
package com.alroro.atlassian.confluence.glossary.rest.language;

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

@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@Path("languages")
public class GlossaryLanguageRestResource {
    // A shared no-cache header, set once in the constructor. It is attached to GET replies and to
    // error replies, while successful writes are built without it.
    CacheControl cacheControl;
    private final ActiveObjects ao;
    private final ServletManager servletManager;

    public GlossaryLanguageRestResource(ActiveObjects ao, ServletManager servletManager) {
        this.ao = ao;
        this.servletManager = servletManager;
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);

    }

    @GET
    public Response getAllLanguages() {
        // The list arrives ordered by each language's stored position.
        List<GlossaryLanguageBean> languages = GlossaryLanguageStore.getAllLanguages(ao);
        return Response.ok(languages).cacheControl(cacheControl).build();
    }
    @GET
    @Path("language")
    public Response getLanguage(@QueryParam("id") Integer id) {
        // An unknown id does not give 404: the store falls back to the first language in position
        // order.
        GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, id);
        return Response.ok(language).cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}")
    public Response updateLanguage(@PathParam("id") long id, @Context HttpServletRequest request,
                                   GlossaryLanguageBean modifications) {
        if (!servletManager.hasGlossaryManagerPermission())
            return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();

        // The target is found by scanning all languages rather than by a direct lookup. An id with
        // no match falls through to a bare 400 with no body.
        List<GlossaryLanguageBean> languages = GlossaryLanguageStore.getAllLanguages(ao);
        for(GlossaryLanguageBean language : languages)
            if(language.getId() == id)
            {
                // The store copies this language's id onto the modifications, so the
                // duplicate-name check skips the language itself.
                Result<GlossaryLanguageBean> languageResult = GlossaryLanguageStore.mergeModsIntoLanguage(ao, language, modifications);
                if (languageResult.isValid())
                    return Response.ok(languageResult.getResult()).build();

                return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(languageResult
                        .getErrors())).cacheControl(cacheControl).build();
            }
        return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
    }

    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") Long id, @Context HttpServletRequest request,
            GlossaryLanguageMoveBean bean) {
        if (!servletManager.hasGlossaryManagerPermission())
            return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();

            // Position takes priority, and after is read only when position is null. If both are
            // null, nothing moves but 200 is still returned.
            if (bean.position != null) {
                switch (bean.position) {
                    // Earlier maps to increaseLanguageSequence and Later maps to
                    // decreaseLanguageSequence. The store wraps each call in its own transaction
                    // and renumbers positions afterwards.
                    case Earlier: GlossaryLanguageStore.increaseLanguageSequence(ao, id); break;
                    case Later: GlossaryLanguageStore.decreaseLanguageSequence(ao, id); break;
                    case First: GlossaryLanguageStore.moveToStartLanguageSequence(ao, id); break;
                    case Last: GlossaryLanguageStore.moveToEndLanguageSequence(ao, id); break;
                }
            } else if (bean.after != null) {
               // Only the URI path is used; for example, a path ending in /languages/7 gives
               // anchor id 7.
               long afterLanguageId = getLanguageIdFromSelfLink(bean.after.getPath());
                GlossaryLanguageStore.moveLanguageAfter(ao, id, afterLanguageId);
            }
        return Response.ok().build();
    }
    @POST
    public Response createLanguage(@Context HttpServletRequest request,GlossaryLanguageBean languageBean)
    {
        if (!servletManager.hasGlossaryManagerPermission())
            return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();
        Result<GlossaryLanguageBean> languageResult = GlossaryLanguageStore.createNewLanguageFromBean(ao, languageBean);
        // The returned bean is the request body, whose id the store sets after creating the row.
        if (languageResult.isValid())
            return Response.ok(languageBean).build();

        return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(languageResult
                .getErrors())).cacheControl(cacheControl).build();
    }

    @DELETE
	@Path("/{id}")
	public Response deleteLanguage(@PathParam("id") Long id, @Context HttpServletRequest request) {
        if (!servletManager.hasGlossaryManagerPermission())
            return Response.status(Response.Status.FORBIDDEN).entity("Permission denied").cacheControl(cacheControl).build();

        // Deleting an id that does not exist still yields 200.
        GlossaryLanguageStore.deleteLanguage(ao, id);

		return Response.ok().build();
	}

    // Takes everything after the last slash and parses it as a long. A path ending in a slash, or
    // a non-numeric last segment, throws NumberFormatException.
    private long getLanguageIdFromSelfLink(String path) {
        String languageIdString = path.substring(path.lastIndexOf('/') + 1);
        return Long.parseLong(languageIdString);
    }
    }
