/*
 * Handles blueprint page-created events, but only for pages built from the glossary-term
 * blueprint. For those it reads the wizard fields from the event context, labels the page, stores
 * a TermBean through TermStore, wraps and re-saves the page body, and then makes sure the space
 * has an index page. The domain, language, source and status ids come from the context or, when
 * absent, from the first row the matching store returns. The listener receives events from
 * construction, because the constructor registers it with the EventPublisher, until Spring calls
 * destroy.
 */
package com.alroro.atlassian.confluence.glossary.blueprint;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.core.util.StringUtils;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleCompleteKey;
import com.atlassian.spring.container.ContainerManager;
import com.alroro.atlassian.confluence.glossary.dao.TermBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceBean;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;
import com.alroro.atlassian.confluence.glossary.utils.GLO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.DisposableBean;

/**
 * Listens for blueprint page creation and stores a glossary term row for each page made from the
 * glossary-term blueprint, wrapping the page's body in the term layout (GLO.TERM_CONTENT_1/2), and
 * creates the space's index page "Terms" (GLO.TERMS_CONTENT) when the space has none yet.
 * Registers itself on construction and unregisters in destroy.
 */
public class TermBlueprintListener implements DisposableBean {
 
	/**
	 * Events from any other blueprint return at once, so only pages created under this module key
	 * produce term rows.
	 */
	private final static ModuleCompleteKey GLOSSARY_TERM_BLUEPRINT_KEY = new ModuleCompleteKey("com.alroro.atlassian.confluence.wglossary",
			"glossary-term");
 
	private final EventPublisher eventPublisher;
	private final ActiveObjects ao;
	private final LabelManager labelManager;
 
	public TermBlueprintListener(EventPublisher eventPublisher, ActiveObjects ao, LabelManager labelManager) {
		this.eventPublisher = eventPublisher;
		eventPublisher.register(this);
		this.ao = ao;
		this.labelManager = labelManager;
		
	}
 
	/**
	 * Expects the context to hold "domain". The keys "label", "language", "synonyms",
	 * "abbreviations", "forms", "owner" and "source" may be missing and are then read as null.
	 */
	@EventListener
	public void onBlueprintCreateEvent(BlueprintPageCreateEvent event) {
		ModuleCompleteKey moduleCompleteKey = event.getBlueprintKey();
		if (!GLOSSARY_TERM_BLUEPRINT_KEY.equals(moduleCompleteKey)) {
			return;
		}
			Page blueprintPage = event.getPage();
			Map<String, Object> context = event.getContext();
			String label =  (String) context.get("label");
			String domain = (String) context.get("domain");
			Integer domainId;
			// A comma-separated domain lists the primary domain first: for "3,5,7" the primary id
			// is 3, and the split further down stores "5" and "7" as secondary domains. A value
			// that is not a whole number throws NumberFormatException.
			if(domain.contains(","))
			{
				String[] listDomains = StringUtils.splitCommaSeparatedString(domain);
                domainId = Integer.valueOf(listDomains[0]);
    		
			}
			else{
				 domainId = Integer.valueOf( domain);  
			}
			String language = (String) context.get("language");
			String synonyms = (String) context.get("synonyms");
			String abbreviations = (String) context.get("abbreviations");
			String forms =(String) context.get("forms");
			addLabelIfNotBlank(blueprintPage, label);
			//populate DB
			String creator = null;
			if(blueprintPage.getCreator()!=null)
			{
				  creator = blueprintPage.getCreator().getName();
			}
			//the title may carry a suffix after "//"; keep only the part before it
			String termName = blueprintPage.getDisplayTitle();
			if(termName.contains("//"))
			{
				int langIndex =  termName.indexOf("//");
				termName = termName.substring(0, langIndex).trim();
			}
			Integer languageId;
			// With no language chosen, the first language returned by GlossaryLanguageStore is
			// used, so at least one language must exist.
			if(language == null)
			{
				languageId =GlossaryLanguageStore.getAllLanguages(ao).get(0).getId();
			}
			else{
				languageId =	Integer.valueOf(language);
			}
			String ownerName= null;
			String source=null;
			Integer sourceId= 0;
			//check term configuration
			TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
			
			// These settings come from the row stored under the fixed key, not the page's space
			// key, so the owner and source switches apply to every space. With owner off,
			// ownerName stays null. With source off, sourceId stays 0. With source on but none
			// chosen, the first active source is used.
			if (termMetaConfigBean.isOwnerEnabled())
				ownerName = (String) context.get("owner");
			
			if (termMetaConfigBean.isSourceEnabled()) {
				source = (String) context.get("source");
				if(source == null)
				{
					sourceId =   GlossarySourceStore.getAllActiveSources(ao).get(0).getId();
				} else
				{
					sourceId =	Integer.valueOf(source);	
				}
			}
			long statusId = StatusStore.getAllStatus(ao, true).get(0).getId(); //default status  = first active status
			TermBean  termBean;
			if(domain.contains(","))
			{
				List<String> listDomains = Arrays.asList(StringUtils.splitCommaSeparatedString(domain));
				//first value is the primary domain, after is the secondary domains
				List<String> listSecondaryDomains = new ArrayList<String>();
				// Starts at 1 because entry 0 is the primary domain, already held in domainId.
				for(int i =1; i<listDomains.size(); i++)
				{
					listSecondaryDomains.add(listDomains.get(i));
					
				}
				// The fourth argument from the end is the lower-cased first character of the
				// display title, so an empty title throws here.
				termBean = new TermBean(blueprintPage.getDisplayTitle(), blueprintPage.getId(),blueprintPage.getSpaceKey(), languageId, domainId,statusId,synonyms,abbreviations,forms,creator,blueprintPage.getCreationDate(),blueprintPage.getDisplayTitle().substring(0,1).toLowerCase(), StringUtils.createCommaSeperatedString(listSecondaryDomains), ownerName, sourceId);
			}
			else
			{
				// A single domain stores null for the secondary domains.
				termBean = new TermBean(blueprintPage.getDisplayTitle(), blueprintPage.getId(),blueprintPage.getSpaceKey(), languageId, domainId,statusId,synonyms,abbreviations,forms,creator,blueprintPage.getCreationDate(),blueprintPage.getDisplayTitle().substring(0,1).toLowerCase(), null, ownerName, sourceId);
			
			}
			TermStore.createTerm(ao, termBean);
			// The wizard body is placed between the two fixed layout parts, and the change is only
			// persisted by the explicit save that follows.
			blueprintPage.setBodyAsString(GLO.TERM_CONTENT_1 + blueprintPage.getBodyAsString() + GLO.TERM_CONTENT_2);
			// PageManager is looked up from the container at call time rather than injected
			// through the constructor.
			PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
			pageManager.saveContentEntity(blueprintPage, null);
			// Only one index page is made per space: later term pages find it through
			// TermStore.getIndexPage and skip this block.
			if (TermStore.getIndexPage(pageManager, blueprintPage.getSpaceKey()) == null) {
				Page indexPage = new Page();
				indexPage.setTitle("Terms");
				indexPage.setSpace(blueprintPage.getSpace());
				indexPage.setBodyAsString(GLO.TERMS_CONTENT);
				pageManager.saveContentEntity(indexPage, null);
			}
			
			
	
	}

	/**
	 * Splits on commas and collects the parts into a set, so "a,b,a" adds two labels, a and b.
	 * Blank or null input adds none.
	 */
	private void addLabelIfNotBlank(Labelable blueprintPage, String label) {
		if (org.apache.commons.lang3.StringUtils.isNotBlank(label)) {
			Set<String> labels = new HashSet<>();
			labels.addAll(Arrays.asList(label.split(",")));
			for (String labelValue : labels) {
				Label newLabel = new Label(labelValue);
				labelManager.addLabel(blueprintPage, newLabel);
			}
		}
	}

	/**
	 * Spring calls this on bean shutdown. Unregistering stops further events from reaching this
	 * instance.
	 */
	public void destroy() throws Exception {
		eventPublisher.unregister(this);
		
	}
}
