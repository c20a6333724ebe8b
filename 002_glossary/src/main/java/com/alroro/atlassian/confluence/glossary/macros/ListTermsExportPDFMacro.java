/*
 * Renders the glossary term list for PDF export. It turns the status, domain and language macro
 * parameters into numeric filter ids, runs one term query that is not limited to the page's space,
 * and hands the terms to a Velocity template together with the full domain, language and status
 * lists. Each call builds its own context map from the default Velocity context, so nothing is
 * kept between renders apart from the three injected services.
 */
package com.alroro.atlassian.confluence.glossary.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.List;
import java.util.Map;

public class ListTermsExportPDFMacro implements Macro {
	private static final String TEMPLATE = "macros/listTermsExportPDF.vm"; 

	private final ActiveObjects ao;
	private final ServletManager servletManager;
	private final I18nResolver i18nResolver;


	public ListTermsExportPDFMacro(ActiveObjects ao, ServletManager servletManager, I18nResolver i18nResolver) {
		this.ao = ao;
		this.servletManager = servletManager;
		this.i18nResolver = i18nResolver;
	}

	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
		final Map contextMap = MacroUtils.defaultVelocityContext();
		// Each filter defaults to -1 when its parameter is absent, and that value is parsed and
		// passed to the query like any other id.
		String domainIdAsString="-1";
		String languageIdAsString="-1";
		String statusIdAsString="-1";
		// The tenant's database type is needed only for the status-name lookups below.
		DatabaseType databaseType = servletManager.getTenant();
		if(parameters.containsKey("status")){
			statusIdAsString =parameters.get("status");
			// Only the exact names Approved and Proposed are mapped to their stored status ids.
			// Any other status value is taken as an id already, so a non-numeric one makes
			// Integer.valueOf below throw NumberFormatException.
			if(statusIdAsString.equals("Approved"))
				statusIdAsString=String.valueOf(StatusStore.getStatusByName(ao, "Approved",databaseType).getId());
			else if(statusIdAsString.equals("Proposed"))
				statusIdAsString=String.valueOf(StatusStore.getStatusByName(ao, "Proposed",databaseType).getId());

		}
		if(parameters.containsKey("domain")){
			domainIdAsString =parameters.get("domain");
		}
		if(parameters.containsKey("language")){
			languageIdAsString =parameters.get("language");
		}  
		//get all terms of all spaces
		String spaceKey = context.getSpaceKey();
		spaceKey=null;
		// All three filter strings are parsed here, so a bad domain or language parameter also
		// fails at this point, before anything is rendered.
		TermsListBean terms = TermStore.getTermsByQuery(ao,spaceKey , 0, Integer.valueOf(statusIdAsString), Integer.valueOf(domainIdAsString), Integer.valueOf(languageIdAsString), 2000,i18nResolver);

		contextMap.put("terms",terms.getTerms());
		// Domains, languages and statuses are always the full lists here, whatever filters were
		// given; they are this render's own, as the macro instance is shared.
		List<GlossaryDomainBean> domains = GlossaryDomainStore.getDomains(ao);
		List<GlossaryLanguageBean> languages = GlossaryLanguageStore.getAllLanguages(ao);
		List<StatusBean> statuses = StatusStore.getAllStatus(ao);

		contextMap.put("domains", domains);
		contextMap.put("languages", languages);
		contextMap.put("statuses", statuses);

		// The template gets terms, domains, languages and statuses on top of the default context
		// entries.
		return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	@Override
	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}

}
