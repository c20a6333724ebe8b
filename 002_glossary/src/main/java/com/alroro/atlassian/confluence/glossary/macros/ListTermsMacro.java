/*
 * Renders the glossary term list macro for the current page's space after checking that the add-on
 * may be shown. Optional domain, status, language and spaceKey parameters are copied into the
 * Velocity context as ids and names, with -1 for an absent filter. Whether any of domain, status
 * or language was given decides whether the side lists come with per-space counts or as plain full
 * lists. Each render also records one usage entry for the current user, or under the name
 * AnonymousUser, before returning the rendered template.
 */
package com.alroro.atlassian.confluence.glossary.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ListTermsMacro implements Macro {
	private static final String TEMPLATE = "macros/listTerms.vm";

	private final ServletManager servletManager;
	private final ActiveObjects ao;

	public ListTermsMacro(ActiveObjects ao,	ServletManager servletManager) {
		this.ao = ao;
		this.servletManager=servletManager;
	}

	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {

		final Map contextMap = MacroUtils.defaultVelocityContext();
			// When the display check fails, a fixed notice template is rendered instead, and no
			// lookup or usage record happens.
			if(!servletManager.shouldDisplay()){
				contextMap.put("title", "Glossary add-on");
				contextMap.put("text", "Glossary Evaluation License Expired or Missing. Please contact your system administrator.");
				return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm", contextMap);
			}
		
		String spaceKey = context.getSpaceKey();
		// statsLock stays true only if none of domain, status or language is given; a spaceKey
		// parameter does not clear it.
		boolean statsLock=true;

	


		if(parameters.containsKey("domain")){
			String domainId =parameters.get("domain");
			contextMap.put("domainId", domainId);
			// The id is parsed with Long.valueOf, so a non-numeric domain parameter throws
			// NumberFormatException; the same holds for status and language below.
			GlossaryDomainBean domainBean=GlossaryDomainStore.getDomain(ao, Long.valueOf(domainId));
			contextMap.put("domainName", domainBean.getName());
			statsLock=false;
		}else{
			contextMap.put("domainId", "-1");
		}
		if(parameters.containsKey("status")){
			String statusId =parameters.get("status");
			StatusBean statusBean =StatusStore.getStatus(ao, Long.valueOf(statusId));
			contextMap.put("statusId", statusId);
			contextMap.put("statusName", statusBean.getName());
			statsLock=false;
		}else{
			contextMap.put("statusId", "-1");
		}

		// A spaceKey parameter overrides the page's own space, and the key chosen here is the one
		// the per-space counts below use.
		if(parameters.containsKey("spaceKey")){
			spaceKey =parameters.get("spaceKey");
			contextMap.put("spaceKey", spaceKey);
		}else{
			contextMap.put("spaceKey", spaceKey);
		}

		if(parameters.containsKey("language")){
			String languageId =parameters.get("language");
			GlossaryLanguageBean languageBean=GlossaryLanguageStore.getLanguage(ao, Long.valueOf(languageId));
			contextMap.put("languageId", languageId);
			contextMap.put("languageName", languageBean.getName());
			statsLock=false;
		}else{
			contextMap.put("languageId", "-1");
		}
		// The template receives statsLock to tell counted lists from plain ones.
		contextMap.put("statsLock", statsLock);

		// The counts run per space only when the list is unfiltered; any filter falls back to the
		// full, uncounted lists. The lists are this render's own, as the macro instance is shared.
		List<GlossaryLanguageBean> languages;
		List<GlossaryDomainBean> domains;
		List<StatusBean> statuses;
		if(statsLock){
			statuses= TermStore.countStatusesTermsBySpace(ao, spaceKey);
			domains= TermStore.countDomainsTermsBySpace(ao, spaceKey);
			languages= TermStore.countLanguagesTermsBySpace(ao, spaceKey);
		}
		else{
			statuses = StatusStore.getAllStatus(ao);
			domains = GlossaryDomainStore.getDomains(ao);
			languages = GlossaryLanguageStore.getAllLanguages(ao);
		}


		contextMap.put("domains", domains);
		contextMap.put("languages", languages);
		contextMap.put("statuses", statuses);

		// The enabled-languages setting goes to the template as the string the store returns.
		String glossaryEnableLanguages= TermConfigStore.getEnabledLanguages(ao);
		contextMap.put("glossaryEnableLanguages", glossaryEnableLanguages);


		TermMetricPlusBean termMetricPlusBean;
		// All anonymous viewers are recorded under the single name AnonymousUser, so their views
		// are not told apart; signed-in users are recorded by their user name.
		if(AuthenticatedUserThreadLocal.isAnonymousUser())
			termMetricPlusBean = new TermMetricPlusBean("AnonymousUser",1,0,0,new Date()); 
		else		
		{
			ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
			termMetricPlusBean = new TermMetricPlusBean(currentUser.getName(),1,0,0,new Date()); 
		}
		// This write runs on each render that gets past the display check and the lookups above.
		TermMetricPlusStore.updateTermMetricPlus(ao, termMetricPlusBean);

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
