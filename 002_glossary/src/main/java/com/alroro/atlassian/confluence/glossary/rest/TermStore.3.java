package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.spring.container.ContainerManager;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.alroro.atlassian.confluence.glossary.dao.QueryTermEntity;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermFullDisplayBean;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.manager.VelocityHelper;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import net.java.ao.Query;

public class TermStore
{
	private static QueryTermEntity prepareWhereQuery(String letter)
	{
		List<Object> matchValues = placeholderCommaList(letter);
		String placeholderCommaList = Joiner.on(", ").join(Iterables.transform(matchValues, Functions.constant("?")));
		matchValues.add(true);
		StringBuilder builder = new StringBuilder();

		builder.append("LETTER IN (");
		builder.append(placeholderCommaList);
		builder.append(") AND ACTIVE = ?");
		
		return new QueryTermEntity(builder, matchValues);
	}
	private static List<Object> placeholderCommaList(String letter)
	{
		List<Object> matchValues = new ArrayList();
		if(letter.equalsIgnoreCase("0") )
			{
			matchValues.add("1");
			matchValues.add("2");
			matchValues.add("3");
			matchValues.add("4");
			matchValues.add("5");
			matchValues.add("6");
			matchValues.add("7");
			matchValues.add("8");
			matchValues.add("9");
			matchValues.add("0");
			}
		else
			{
			matchValues.add(letter);
			matchValues.add(letter.toLowerCase());
			if(letter.equalsIgnoreCase("a"))
				{
				matchValues.add("à");
				matchValues.add("å");
				matchValues.add("ä");
				matchValues.add("á");
				}
			if(letter.equalsIgnoreCase("e"))
				{
				matchValues.add("é");
				matchValues.add("è");
				matchValues.add("ë");
				}
			if(letter.equalsIgnoreCase("o"))
				{
				matchValues.add("ö");
				matchValues.add("ó");
				}
			if(letter.equalsIgnoreCase("n"))
				{
				matchValues.add("ñ");
				}
			if(letter.equalsIgnoreCase("u") )
				{
				matchValues.add("ú");
				matchValues.add("ü");
				}
			if(letter.equalsIgnoreCase("i") )
				{
				matchValues.add("í");
				}
			}
		return matchValues;
	}
	  /**
	   * @param ao
	   * @param spaceKey : keys of the spaces selected in the view
	   * @param startIndex : index of the first page (pagination)
	   * @param status : status on which to make a search
	   * @param domainId : domain on which to make a search
	   * @param languageId : language on which to make a search
	   * @param letter : first letter of terms to search
	   * @param sortBy : order of the results
	   * @param i18nResolver 
	   * @return list of terms corresponding to the search.
	   */
	  public static TermsListBean getTermsByQueryAndLetterAlphaOrder(ActiveObjects ao, final String spaceKey, final int startIndex, final String status, final int domainId, final int languageId, final String letter, final String sortBy, I18nResolver i18nResolver)
	  {
	  	TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
	  	int queryLimit = configBean.getPageNb();
	  	

	  	QueryTermEntity queryTermEntity = prepareWhereQuery(letter);
	  	List<Object> matchValues = queryTermEntity.getParams();
	  	StringBuilder clause = queryTermEntity.getClause();
	  	
		boolean statusValue = false;
		if(status != null)
		{
			if(status.equals("true"))
			{
				statusValue = true;
			}
			else
				statusValue = false;
		}
	  	
		String domainQuery = null;
		String languageQuery = null;
		if(domainId != -1)
		{
			domainQuery = "AND (DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?)";
		}
		if(languageId != -1)
		{
			languageQuery = "AND LANGUAGE_ID = ? ";
		}
		GTerm termsEntities[];
		int total;
		if(status != null && !status.equals("null"))
	  	{
	  		if(spaceKey != null && !spaceKey.equals("null"))
			{
				//request with status and spaceKey: only spaceKey is filtered
				clause.append("AND SPACE_KEY = ?");
				matchValues.add(spaceKey);
				if(domainQuery != null && languageQuery != null) {
					clause.append(domainQuery);
					clause.append(languageQuery);
					matchValues.add(domainId);
					matchValues.add("%"+domainId+"%");
					matchValues.add(languageId);
					Object []matchValuesArray = Iterables.toArray(matchValues, Object.class);
					termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
					total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
					
				}
				else if(domainQuery != null) {
					clause.append(domainQuery);
					matchValues.add(domainId);
					matchValues.add("%"+domainId+"%");
					Object []matchValuesArray = Iterables.toArray(matchValues, Object.class);
					termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
					total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
					
				}
				else if(languageQuery != null) {
					clause.append(languageQuery);
					matchValues.add(languageId);
					Object matchValuesArray[] = Iterables.toArray(matchValues, Object.class);
					termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
					total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				}
				else
				{
					Object []matchValuesArray = Iterables.toArray(matchValues, Object.class);
					termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
					total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
					
				}
				}
	  		else
				{
					//request with filters : status
					clause.append("AND STATUS = ?");
					matchValues.add(statusValue);
					if(domainQuery != null && languageQuery != null) {
						clause.append(domainQuery);
						clause.append(languageQuery);
						matchValues.add(domainId);
						matchValues.add("%"+domainId+"%");
						matchValues.add(languageId);
						Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
						termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
						total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
						
					}
					else if(domainQuery != null) {
						clause.append(domainQuery);
						matchValues.add(domainId);
						matchValues.add("%"+domainId+"%");
						Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
						termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
						total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
						
					}
					else if(languageQuery != null) {
						clause.append(languageQuery);
						matchValues.add(languageId);
						Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
						termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
						total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
					}
					else {
						Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
						termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
						total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
					}
					}
			}
		else if(spaceKey != null && !spaceKey.equals("null"))
		{
			// request on spaceKey
			clause.append("AND SPACE_KEY = ?");
			matchValues.add(spaceKey);
			if(domainQuery != null && languageQuery != null) {
				clause.append(domainQuery);
				clause.append(languageQuery);
				matchValues.add(domainId);
				matchValues.add("%"+domainId+"%");
				matchValues.add(languageId);
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
			else if(domainQuery != null) {
				clause.append(domainQuery);
				matchValues.add(domainId);
				matchValues.add("%"+domainId+"%");
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
			else if(languageQuery != null) {
				clause.append(languageQuery);
				matchValues.add(languageId);
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
			}
			else {
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
			}
			}
		else
		{
			//request with filters EXCEPT status and spaceKey
			if(domainQuery != null && languageQuery != null)
			{
				clause.append(domainQuery);
				clause.append(languageQuery);
				matchValues.add(domainId);
				matchValues.add("%"+domainId+"%");
				matchValues.add(languageId);
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
			else if(domainQuery != null)
			{
				clause.append(domainQuery);
				matchValues.add(domainId);
				matchValues.add("%"+domainId+"%");
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
			else if(languageQuery != null)
			{
				clause.append(languageQuery);
				matchValues.add(languageId);
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
			else {
				//request without filter
				Object[] matchValuesArray = Iterables.toArray(matchValues, Object.class);
				termsEntities = ao.find(GTerm.class, Query.select().where(clause.toString(), matchValuesArray).order(sortBy));
				total = ao.count(GTerm.class, Query.select().where(clause.toString(), matchValuesArray));
				
			}
		}
		
		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
		if(domainId != -1)
		{
			if(glossaryMultiDomains.equals("true"))
			{
				GTerm termsEntitiesCheckedAsArray[] = checkEntitiesResult(termsEntities, domainId);
				return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntitiesCheckedAsArray, startIndex, startIndex+queryLimit), ao, configBean, i18nResolver));
			}
			else
			{
				return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, startIndex, startIndex+queryLimit), ao, configBean, i18nResolver));
			}
		}
		else
		{
			return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, startIndex, startIndex+queryLimit), ao, configBean, i18nResolver));
		}
		
      }
	/**
	 * get the occurrence of a String "findStr" in a String "body"
	 * @param findStr
	 * @param body
	 * @return number of occurrence
	 */
	private static int getOccurenceOfSubString(String findStr, String body)
		{
		int lastIndex = 0;
		int count = 0;

		while(lastIndex != -1)
			{
			lastIndex = body.indexOf(findStr, lastIndex);

			if(lastIndex != -1)
				{
				count++;
				lastIndex += findStr.length();
				}
			}
		return count;
		}
	/**
	 * Built the excerpt for Term Card
	 * 
	 * @param limitTermContent
	 * @param body
	 * @param i18nResolver 
	 * @return body content to display on Term Card
	 */
	private static String buildExcerptContent(String limitTermContent, String body, I18nResolver i18nResolver)
		{
		String bodyInit = body;
		String endStrucruredMacro = "</ac:structured-macro>";
		String startStrucruredMacro = "<ac:structured-macro";
		
		if( limitTermContent != null && !limitTermContent.equals("none") )
			{
			int excerptPos = body.indexOf("<ac:structured-macro ac:name=\"excerpt");
			if(limitTermContent.equals("excerpt"))
				{
				if(excerptPos > 0)
					{
					/**
					 * Get excerpt content of the page and check if there are nested macros
					 */
					int endExcerptPos = body.indexOf(endStrucruredMacro, excerptPos);
					body = body.substring(excerptPos, endExcerptPos+22);
					
					int startNBMacro = getOccurenceOfSubString(startStrucruredMacro, body);
					int endNBMacro = getOccurenceOfSubString(endStrucruredMacro, body);
					
					/**
					 * If different nb of cloture than ouverture of a macro than extract more content
					 */
					int endExcerptPos2 = 0;
					if(startNBMacro != endNBMacro)
						{
						endExcerptPos2 = bodyInit.indexOf(endStrucruredMacro, endExcerptPos+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos2+22);
						}
					
					startNBMacro = getOccurenceOfSubString(startStrucruredMacro, body);
					endNBMacro = getOccurenceOfSubString(endStrucruredMacro, body);
					
					if(startNBMacro != endNBMacro)
						{
						int endExcerptPos3 = bodyInit.indexOf(endStrucruredMacro, endExcerptPos2+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos3+22);
						}
					
					/**
					 * Add show more at the end to see more
					 */
					body = body + 
								"<ac:link><ac:plain-text-link-body><![CDATA[--> "  + i18nResolver.getText("show-more") + "]]></ac:plain-text-link-body></ac:link>";
					}
				}
			else if(limitTermContent.equals("first"))
				{
				if(body.length() > 700)
					{
					int paragraphPos = body.indexOf("<p>");
					if(paragraphPos > 0)
						{
						int endparagraphPos = body.indexOf("</p>", paragraphPos);
						body = body.substring(paragraphPos, endparagraphPos+4);
						body = body +
								"<ac:link><ac:plain-text-link-body><![CDATA[--> " + i18nResolver.getText("show-more") + "]]></ac:plain-text-link-body></ac:link>";				
						}
					}
				}
			else
				{
				if(excerptPos > 0)
					{
					/**
					 * Get excerpt content of the page and check if there are nested macros
					 */
					int endExcerptPos = body.indexOf("</ac:structured-macro>", excerptPos);
					body = body.substring(excerptPos, endExcerptPos+22);
		
					int startNBMacro = getOccurenceOfSubString(startStrucruredMacro, body);
					int endNBMacro = getOccurenceOfSubString(endStrucruredMacro, body);
					
					/**
					 * If different nb of cloture than ouverture of a macro than extract more content
					 */
					int endExcerptPos2 = 0;
					if(startNBMacro != endNBMacro)
						{
						endExcerptPos2 = bodyInit.indexOf(endStrucruredMacro, endExcerptPos+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos2+22);
						}
					
					startNBMacro = getOccurenceOfSubString(startStrucruredMacro, body);
					endNBMacro = getOccurenceOfSubString(endStrucruredMacro, body);
					
					if(startNBMacro != endNBMacro)
						{
						int endExcerptPos3 = bodyInit.indexOf(endStrucruredMacro, endExcerptPos2+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos3+22);
						}
					
					body = body +
								"<ac:link><ac:plain-text-link-body><![CDATA[--> "  + i18nResolver.getText("show-more") + "]]></ac:plain-text-link-body></ac:link>";			
					}
				else
					{
					if(body.length() > 700)
						{
						int paragraphPos = body.indexOf("<p>");
						if(paragraphPos > 0)
							{
							int endparagraphPos = body.indexOf("</p>", paragraphPos);
							body = body.substring(paragraphPos, endparagraphPos+4);
							body = body +
									"<ac:link><ac:plain-text-link-body><![CDATA[--> " + i18nResolver.getText("show-more") + "]]></ac:plain-text-link-body></ac:link>";				
							}
						}
					}
				}
			}
		
		return body;
		}
	
	
     private static List<TermFullDisplayBean> buildTermEntities(GTerm[] termsEntities, ActiveObjects ao, TermConfigBean configBean, I18nResolver i18nResolver) {
    	PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
 		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
 		SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
 		List<TermFullDisplayBean> result = new ArrayList<TermFullDisplayBean>();
 		for(GTerm term : termsEntities)
 		  {
 		  if(term != null)  
 			{
 			Page page = pageManager.getPage(term.getPageId());

 			if(page != null && !page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page))
 				{
 				HtmlFragment html = null;
 
 				String limitTermContent = configBean.getLimitTermContent();
 				if(limitTermContent != null && !limitTermContent.equals("title") )
 					{
 					String body = page.getBodyAsString();
 					
 					/* 
 					 * First clean all hidden macros to avoid duplication in index
 					 */
 					body = body.replaceAll("glossary-term-info", "glossary-hidden-macro");
 					body = body.replaceAll("glossary-term-translations", "glossary-hidden-macro");
 					
 					body = buildExcerptContent(limitTermContent, body, i18nResolver);

 					html = VelocityHelper.convertStorageToView(body, page);
 					}

 				GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
 				GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());
 				LinkedHashSet<String> labels = new LinkedHashSet<String>();
 				List<String> excludeLabels = new ArrayList<String>();
 				excludeLabels.add("glossary-term");
 				for(Label label : page.getLabels())
 				{
 					if(!excludeLabels.contains(label.getName()))
 					{
 						labels.add(label.getName());
 					}
 				}
 				LinkedHashSet<String> synonyms = null;
 				if(term.getSynonyms() != null)
 				{
 					synonyms = new LinkedHashSet<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSynonyms())));
 				}
 				LinkedHashSet<String> abbreviations = null;
 				if(term.getAbbreviations() != null)
 				{
 					abbreviations = new LinkedHashSet<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getAbbreviations())));
 				}
 				LinkedHashSet<String> forms = null;
 				if(term.getForms() != null)
 				{
 					forms = new LinkedHashSet<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getForms())));
 				}
 				LinkedHashSet<String> translations = null;
 				if(term.getTranslations() != null)
 				{
 					translations = new LinkedHashSet<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getTranslations())));
 				}
 				String creator = null;
 				if(page.getCreator() != null)
 				{
 					creator = page.getCreator().getName();
 				}
 				
 				String definition = "";
 				if (html != null)
 				{
 					definition = html.toString();
 				}
 				String termName = term.getName();
 				if(termName.contains("//"))
 				{
 					int langIndex = termName.indexOf("//");
 					termName = termName.substring(0, langIndex).trim();
 				}
 				
 				List<GlossaryDomainBean> secondaryDomains = null;
 				if(term.getSecDomainsIds() != null)
 				{
 					secondaryDomains = new ArrayList<GlossaryDomainBean>();
 					GlossaryDomainBean domainBean;
 					String listDomainsIds[] = StringUtils.splitCommaSeparatedString(term.getSecDomainsIds());
 					List<String> listDomainRegex = Arrays.asList(listDomainsIds);
 					listDomainRegex.replaceAll(String::trim);
 					for(String domainIsAsString : listDomainRegex)
 					{
 						domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIsAsString.trim()));
 						secondaryDomains.add(domainBean);
 					}
 				}
 				StatusBean statusBean = StatusStore.getStatus(ao, term.getStatusId());
 				result.add(new TermFullDisplayBean(termName, 
 										   definition, 
 										   term.getPageId(), 
 										   term.getSpaceKey(), 
 										   spaceManager.getSpace(term.getSpaceKey()).getName(), 
 										   language.getName(), 
 										   domain, 
 										   statusBean, 
 										   creator, 
 										   synonyms, 
 										   abbreviations, 
 										   forms, 
 										   translations, 
 										   labels, 
 										   secondaryDomains, 
 										   term.getOwnerName(), 
 										   term.getSourceId()));
 				}
 			}
 		 }
 		return result;
     }
}
