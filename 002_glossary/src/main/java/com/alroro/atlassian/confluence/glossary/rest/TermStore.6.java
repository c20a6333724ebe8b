package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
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
import com.alroro.atlassian.confluence.glossary.dao.HighlightTermsListDomainBean;
import com.alroro.atlassian.confluence.glossary.dao.ListTermsHighlight;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermTranslationObject;
import com.alroro.atlassian.confluence.glossary.manager.VelocityHelper;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static access to the ActiveObject Term.
 * 
 */

public class TermStore {

	/**
	 * Builds one TermBeanObject per term and appends it to result, which the caller owns and which
	 * may already hold entries. Each page body is shown only when the current user has VIEW
	 * permission and the page is not deleted; otherwise a fixed notice text replaces it.
	 */
	private static void buildTermDefinition(GTerm[] termsEntities, String actionType, List<TermBeanObject> result, ActiveObjects ao,
			String limitTermContent, I18nResolver i18nResolver ) {
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");

		for (GTerm term : termsEntities) {

			Page page = pageManager.getPage(term.getPageId());

			GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
			GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());

			String body;

			if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)
					&& !page.isDeleted()) {

				body = page.getBodyAsString();
				// Renames the term-info and translations macro class names to the hidden-macro
				// name before rendering, so those macros do not appear inside the body. The
				// patterns hold no regex metacharacters, so replaceAll acts as a literal replace
				// here.
				body = body.replaceAll("glossary-term-info", "glossary-hidden-macro");
				body = body.replaceAll("glossary-term-translations", "glossary-hidden-macro");
				// Only the main term body is shortened to an excerpt; translation bodies below are
				// rendered in full.
				body = buildExcerptContent(limitTermContent, body,i18nResolver);
			} else {
				body = "The term exists, but you do not have permission to view it. Please, contact your Confluence administrator.";
			}

			// find translations

			LinkedHashMap<String, TermBeanObject> translationsTerm = new LinkedHashMap<String, TermBeanObject>();

			// Translations are stored as comma-separated page ids. Empty items are skipped, and
			// Long.valueOf throws NumberFormatException on any other non-numeric item.
			if (term.getTranslations() != null && term.getTranslations() != "") {
				String[] translations = StringUtils.splitCommaSeparatedString(term.getTranslations());
				for (String pageId : translations) {

					if (!pageId.isEmpty()) {

						long termTranslationPageId = Long.valueOf(pageId);

						TermBeanObject termTranslation = getTermByPageId(ao, termTranslationPageId);

						// Translations in the term's own language are skipped. The map is keyed by
						// language name, so two translations with the same language keep only the
						// later one.
						if (!termTranslation.getLanguage().equals(language.getName())){

							Page pageTranslation = pageManager.getPage(termTranslationPageId);

							GlossaryDomainBean domainTranslation = GlossaryDomainStore.getDomain(ao,
									termTranslation.getDomain().getId().intValue());
							String bodyTranslation;

							if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
									Permission.VIEW, pageTranslation) && !pageTranslation.isDeleted()) {

								bodyTranslation = pageTranslation.getBodyAsString();
								bodyTranslation = bodyTranslation.replaceAll("glossary-term-info",
										"glossary-hidden-macro");
								bodyTranslation = bodyTranslation.replaceAll("glossary-term-translations",
										"glossary-hidden-macro");

							} else {
								bodyTranslation = "The term exists, but you do not have permission to view it. Please, contact your Confluence administrator.";
							}

							HtmlFragment htmlTranslation = VelocityHelper.convertStorageToView(bodyTranslation,
									pageTranslation);

							translationsTerm.put(termTranslation.getLanguage(),
									new TermBeanObject(pageTranslation.getDisplayTitle(), htmlTranslation,
											Long.valueOf(termTranslationPageId), pageTranslation.getSpaceKey(),
											spaceManager.getSpace(pageTranslation.getSpaceKey()).getName(),
											termTranslation.getLanguage(), domainTranslation,
											termTranslation.getStatusId(), termTranslation.getSynonyms(),
											termTranslation.getAbbreviations(), termTranslation.getSecondaryDomains()));
						
						
						}

					}
				}

			}

			HtmlFragment html = VelocityHelper.convertStorageToView(body, page);

			// Stays null when the term has no secondary domains, so callers can tell "none stored"
			// from an empty list.
			List<GlossaryDomainBean> listDomainsName = null;
			if (term.getSecDomainsIds() != null) {
				listDomainsName = new ArrayList<GlossaryDomainBean>();
				List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term
						.getSecDomainsIds()));

				// Arrays.asList gives a fixed-size list, but replaceAll only sets elements, so
				// trimming in place is allowed. Trimming is needed because Long.valueOf rejects
				// surrounding spaces, e.g. " 12".
				listDomainsIds.replaceAll(String::trim);

				for (String domainIsAsString : listDomainsIds) {

					GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao,
							Long.valueOf(domainIsAsString));
					listDomainsName.add(domainBean);
				}
			}
			String termName=term.getName();

			// A page title containing "//" marks this term as a translation of the first entry
			// already in result. It is put into that entry's translation map under its language
			// name instead of becoming a result entry of its own, so the order of termsEntities
			// decides which term is the main one.
			if (page.getDisplayTitle().contains("//") && result.size() > 0) {
				LinkedHashMap<String, TermBeanObject> tmp = new LinkedHashMap<String, TermBeanObject>();

				tmp = result.get(0).getTranslationsTerms();
				tmp.put(language.getName(), new TermBeanObject(termName, html, Long.valueOf(term.getPageId()), term
						.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(), language.getName(),
						domain, term.getStatusId(),term.getSynonyms(), term.getAbbreviations(), listDomainsName));

			} else {

				// Only main entries carry the term id, creator, creation date, action type and the
				// collected translation map.
				TermBeanObject termBeanObject = new TermBeanObject(term.getId().intValue(), termName, html,
						Long.valueOf(term.getPageId()), term.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(),
						language.getName(), domain, StatusStore.getStatus(ao, Long.valueOf(term.getStatusId())),
						term.getSynonyms(), term.getAbbreviations(), term.getForms(), translationsTerm,
						term.getCreatorName(),term.getCreationDate(), actionType, listDomainsName);

				result.add(termBeanObject);

			}

		}

	}

	/**
	 * Returns true if inputStr contains any of the items. The parallel stream gives the same
	 * answer as a sequential one; only the evaluation is spread over threads.
	 */
	private static boolean stringContainsItemFromList(String inputStr, String[] items) {

		return Arrays.stream(items).parallel().anyMatch(inputStr::contains);
	}
	/**
	 * Returns all active terms of the configured spaces, split into main, special character and
	 * case sensitive lists.
	 * 
	 * @param ao
	 * @param spaceKey
	 * @return lists of terms as string
	 */
	public static ListTermsHighlight getCompleteTermsAsString(ActiveObjects ao, String spaceKey) {

		TermConfigBean spaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, spaceKey);

		List<GTerm> termsResult = new ArrayList<>();

		// With a configured comma-separated list of source spaces, only active terms of those
		// spaces are gathered; without it, active terms of every space are.
		if (spaceConfigBean.getHightFromSpaces() != null) {
			List<String> listHightFromSpaces = Arrays.asList(StringUtils.splitCommaSeparatedString(
					spaceConfigBean.getHightFromSpaces()));

			for (String fromSpaceKey : listHightFromSpaces) {

				GTerm[] tmpTermsEntities = ao.find(GTerm.class, "ACTIVE = ? AND SPACE_KEY= ? ",
						new Object[] { true, fromSpaceKey });
				termsResult.addAll(Arrays.asList(tmpTermsEntities));

			}
		} else {

			GTerm[] termsEntities = ao.find(GTerm.class, "ACTIVE = ? ", new Object[] { true });
			termsResult.addAll(Arrays.asList(termsEntities));
		}

		Set<String> result = new HashSet<>();

		Set<String> resultForCaseSensitive = new HashSet<>();


		// A name containing a bracket or one of these accented Latin or Cyrillic letters goes to
		// the special character list instead of the main or case-sensitive list.
		String[] items = { "(", "[", "{", "é", "à", "Â", "Ê", "Î", "Ô", "Û", "Ä", "Ë", "Ï", "Ö", "Ü", "À", "Ç", "É",
				"È", "Ù", "Б", "Г", "Д", "И", "Й", "Л", "П", "Ф", "Ц", "Ж", "З", "Ч", "Ш", "Щ", "Ы", "Э", "Ю", "Я", "Ъ",
				"б", "г", "д", "и", "й", "Л", "л", "ф", "ц", "Ж", "з", "ш", "щ", "ы", "э", "ю", "я", "ъ" };

		Set<String> resultForSpecialCharacters = new HashSet<>();

		// Excluded terms come from the global configuration entry stored under this fixed key, not
		// from the space's own configuration.
		TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");

		String wHExcludedTerms = null;
		if (configBean != null && configBean.getExcludedTerms() != null) {
			wHExcludedTerms = configBean.getExcludedTerms();
		}
		
		for (GTerm term : termsResult) {
			
			String termName = term.getName();
			
			// Only the part before "//" is used for matching, e.g. "Invoice // Facture" becomes
			// "Invoice".
			if (termName.contains("//")) {
				int langIndex = termName.indexOf("//");
				termName = termName.substring(0, langIndex).trim();
			}

			// The term name itself has no length check, unlike synonyms, abbreviations and forms
			// below.
			if (checkIsNotExcludedTerm(termName, wHExcludedTerms)){
			if (stringContainsItemFromList(termName, items)) {
				resultForSpecialCharacters.add(termName);
			} else {
				result.add(termName);
			}
			}

			if (term.getSynonyms() != null && term.getSynonyms() != "") {
				String[] synonyms = StringUtils.splitCommaSeparatedString(term.getSynonyms());
				for (String synonym : synonyms) {
					synonym = synonym.trim();
					// Synonyms of one character or less are ignored.
					if (synonym.length() > 1 && checkIsNotExcludedTerm(synonym, wHExcludedTerms)) {
						
						if (stringContainsItemFromList(synonym, items)) {
							resultForSpecialCharacters.add(synonym);
						} else {
							result.add(synonym);
						}
					}
				}

			}

			if (term.getAbbreviations() != null && term.getAbbreviations() != "") {
				String[] abbreviations = StringUtils.splitCommaSeparatedString(term.getAbbreviations());
				for (String abbreviation : abbreviations) {
					abbreviation = abbreviation.trim();
					if (abbreviation.length() > 1 && checkIsNotExcludedTerm(abbreviation, wHExcludedTerms)) {
						
						if (stringContainsItemFromList(abbreviation, items)) {
							resultForSpecialCharacters.add(abbreviation);
						} else {
							// Abbreviations without special characters go to the case-sensitive
							// list, while synonyms and forms go to the main list.
							resultForCaseSensitive.add(abbreviation);
						}
					}
				}

			}

			if (term.getForms() != null && term.getForms() != "") {
				String[] forms = StringUtils.splitCommaSeparatedString(term.getForms());
				for (String form : forms) {
					form = form.trim();
					if (form.trim().length() > 1 && checkIsNotExcludedTerm(form, wHExcludedTerms)) {
						
						if (stringContainsItemFromList(form, items)) {
							resultForSpecialCharacters.add(form);
						} else {
							result.add(form);
						}
					}
				}
			}

		}

		// The sets remove duplicates across all terms. Each list is then sorted with
		// ComparatorImpl, and the LinkedHashSet keeps that sorted order.
		List<String> mainList = new ArrayList<String>(result);

		Collections.sort(mainList, new ComparatorImpl());

		List<String> secondaryList = new ArrayList<String>(resultForSpecialCharacters);

		Collections.sort(secondaryList, new ComparatorImpl());
		
		List<String> thirdList = new ArrayList<String>(resultForCaseSensitive);

		Collections.sort(thirdList, new ComparatorImpl());

		return new ListTermsHighlight(new LinkedHashSet<String>(mainList), new LinkedHashSet<String>(secondaryList), new LinkedHashSet<String>(thirdList));

	}

	/**
	 * Returns false when term equals, ignoring case, any comma-separated excluded entry. A null or
	 * empty exclusion string excludes nothing.
	 */
	private static boolean checkIsNotExcludedTerm(String term, String wHExcludedTerms) {
		if (wHExcludedTerms != null && !wHExcludedTerms.isEmpty()) {
			String[] listExcludedTerms = StringUtils.splitCommaSeparatedString(wHExcludedTerms);
			{
				for (String excludedTerm : listExcludedTerms) {
					if (term.equalsIgnoreCase(excludedTerm)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns one entry per domain, in the order getDomains returns them, each with that domain's
	 * active terms and colour.
	 */
	public static List<HighlightTermsListDomainBean> getTermsAsStringByDomain(ActiveObjects ao) {

		List<GlossaryDomainBean> domains = GlossaryDomainStore.getDomains(ao);

		List<HighlightTermsListDomainBean> result = new ArrayList<HighlightTermsListDomainBean>();

		for (GlossaryDomainBean glossaryDomainBean : domains) {

			result.add(getTermsAsStringForADomain(ao, glossaryDomainBean.getId().intValue(),
					glossaryDomainBean.getColor()));
		}
		return result;
	}

	private static HighlightTermsListDomainBean getTermsAsStringForADomain(ActiveObjects ao, long domainId,
			String domainColor) {

		// Unlike getCompleteTermsAsString, this has no exclusion list, no length filter and no
		// special character split.
		GTerm[] termsEntities = ao.find(GTerm.class, "ACTIVE = ? AND DOMAIN_ID = ?", new Object[] { true, domainId });
		Set<String> result = new HashSet<>();

		// Synonyms, abbreviations and forms stay in insertion order and are not sorted; only the
		// main names are sorted.
		LinkedHashSet<String> secondaryTerms = new LinkedHashSet<String>();

		for (GTerm term : termsEntities) {
			String termName=term.getName();
			if (termName.contains("//")) {
				int langIndex = termName.indexOf("//");
				termName = termName.substring(0, langIndex).trim();
			}
			
			result.add(termName);

			if (term.getSynonyms() != null && term.getSynonyms() != "") {
				String[] synonyms = StringUtils.splitCommaSeparatedString(term.getSynonyms());
				for (String synonym : synonyms) {
					secondaryTerms.add(synonym.trim());
				}

			}

			if (term.getAbbreviations() != null && term.getAbbreviations() != "") {
				String[] abbreviations = StringUtils.splitCommaSeparatedString(term.getAbbreviations());
				for (String abbreviation : abbreviations) {
					secondaryTerms.add(abbreviation.trim());
				}

			}

			if (term.getForms() != null && term.getForms() != "") {
				String[] forms = StringUtils.splitCommaSeparatedString(term.getForms());
				for (String form : forms) {
					secondaryTerms.add(form.trim());
				}
			}
		}

		List<String> mainList = new ArrayList<String>(result);

		Collections.sort(mainList, new ComparatorImpl());

		return new HighlightTermsListDomainBean(domainId, new LinkedHashSet<String>(mainList), domainColor,
				secondaryTerms);
	}

	/**
	 * Returns the names of all active terms that are not in the excludes list.
	 * 
	 * @param ao
	 * @param excludes comma separated term names
	 * @return set of terms as string
	 */
	public static Set<String> getTermsNameAsStringForBlacklist(ActiveObjects ao, String excludes) {

		GTerm[] termsEntities = ao.find(GTerm.class, "ACTIVE = ? ", new Object[] { true });

		Set<String> result = new HashSet<>();
		for (GTerm term : termsEntities) {
			
			String termName = term.getName();

			// Names are compared to the excludes case-insensitively after trimming each exclude
			// entry.
			if (!checkTermExistinList(excludes, termName)) {
				result.add(termName);
			}
		}
		return result;
	}

	/**
	 * Returns true when termName matches a trimmed entry of the comma-separated excludes, ignoring
	 * case. A null or empty excludes string always gives false.
	 */
	private static boolean checkTermExistinList(String excludes, String termName) {

		List<String> listExcludes = new ArrayList<String>();

		if (excludes != null && !excludes.isEmpty()) {

			listExcludes = Arrays.asList(StringUtils.splitCommaSeparatedString(excludes));

			listExcludes.replaceAll(String::trim);

			for (String term : listExcludes) {

				if (term.equalsIgnoreCase(termName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns all active terms whose page is not in the excludes list.
	 * 
	 * @param ao
	 * @param excludes
	 * @return set of term translation objects
	 */
	public static Set<TermTranslationObject> getTermsNameAsString(ActiveObjects ao, List<Page> excludes) {

		GTerm[] termsEntities = ao.find(GTerm.class, "ACTIVE = ? ", new Object[] { true });

		Set<TermTranslationObject> result = new HashSet<>();
		for (GTerm term : termsEntities) {
			String termName = term.getName();

			// Terms are excluded by page id, not by name.
			if (!toExcludeTermFromTeanslation(excludes, term.getPageId())) {
				result.add(new TermTranslationObject(term.getId().intValue(), termName, term.getPageId()));
			}
		}
		return result;
	}

	private static boolean toExcludeTermFromTeanslation(List<Page> excludes, long pageId) {

		for (Page pageExclude : excludes) {

			if (pageExclude.getId() == pageId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the term of a page.
	 * 
	 * @param ao
	 * @param pageId
	 * @return term object, or null if the page has no term
	 */
	public static TermBeanObject getTermByPageId(ActiveObjects ao, Long pageId) {

		// Only the first term found for the page is used; any further terms on the same page are
		// ignored.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });

		if (termsEntities.length > 0) {

			GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, termsEntities[0].getLanguageId());
			GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, termsEntities[0].getDomainId());

			String secondaryDomainsAsString;
			List<GlossaryDomainBean> secondaryDomains = null;

			secondaryDomainsAsString = termsEntities[0].getSecDomainsIds();

			// Null means no secondary domains, and the returned list then stays null as well.
			if (secondaryDomainsAsString != null) {
				secondaryDomains = new ArrayList<GlossaryDomainBean>();
				for (String domainId : StringUtils.splitCommaSeparatedString(secondaryDomainsAsString)) {
					secondaryDomains.add(GlossaryDomainStore.getDomain(ao, Long.valueOf(domainId.trim()).longValue()));
				}
			}
			
			String sourceName=null;
			// A source id of 0 means the term has no source, so sourceName stays null.
			if (termsEntities[0].getSourceId()!=0) {
				sourceName = GlossarySourceStore.getSource(ao, termsEntities[0].getSourceId()).getName();}

			return new TermBeanObject(termsEntities[0].getId().intValue(), Long.valueOf(termsEntities[0].getPageId()),
					termsEntities[0].getSpaceKey(), language.getName(), domain, termsEntities[0].getStatusId(),
					termsEntities[0].getSynonyms(), termsEntities[0].getAbbreviations(), termsEntities[0].getForms(),
					secondaryDomains, termsEntities[0].getOwnerName(), sourceName);
		}
		return null;
	}
	
	private static GTerm[] getTermByPageIdRaw(ActiveObjects ao, Long pageId){
		return 	ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });
	}
	
	/**
	 * Returns the raw ids of language, domain, secondary domains and source rather than resolved
	 * beans, or null when no term has this id. Inactive terms are returned too.
	 */
	public static TermBeanObject getTermById(ActiveObjects ao, Long id) {

		GTerm[] term = ao.find(GTerm.class, "ID = ? ", new Object[] { id });

		if (term.length > 0) {

			return new TermBeanObject(null, term[0].getId().intValue(),
					term[0].getLanguageId(), term[0].getDomainId(), term[0].getStatusId(),
					term[0].getSynonyms(), term[0].getAbbreviations(), term[0].getForms(), term[0].getSecDomainsIds(), term[0].getOwnerName(), term[0].getSourceId());
		}
		return null;
	}

	/*
	 * Returns a term by pageId.
	 * 
	 * @param ao
	 * 
	 * @return TermBeanObject
	 */
	public static TermBeanObject getShortTermByPageId(ActiveObjects ao, Long pageId) {

		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });

		if (termsEntities.length > 0) {
			return new TermBeanObject(termsEntities[0].getId().intValue(), termsEntities[0].getName(),
					termsEntities[0].getTranslations());
		}
		return null;
	}

	/*
	 * Returns an active term by pageId.
	 * 
	 * @param ao
	 * 
	 * @return TermTranslationObject
	 */
	private static TermTranslationObject getShortTermByName(ActiveObjects ao, Long pageId) {
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? AND ACTIVE = ? ",
				new Object[] { pageId, true });

		if (termsEntities.length > 0) {
			GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, termsEntities[0].getLanguageId());
			// A path relative to the Confluence base URL.
			String link = "/pages/viewpage.action?pageId=" + termsEntities[0].getPageId();

			StatusBean statusBean = StatusStore.getStatus(ao, termsEntities[0].getStatusId());

			return new TermTranslationObject(termsEntities[0].getId().intValue(), termsEntities[0].getName(), link,
					language.getName(), statusBean, termsEntities[0].getPageId());
		}
		return null;
	}

	/**
	 * Returns a termId by Name.
	 * 
	 * @param ao
	 * @param name
	 * 
	 * @return term id, or 0 if not found
	 */
	public static long getTermIdByName(ActiveObjects ao, String name) {

		// Name match is exact; the first active match wins when several spaces hold the same name.
		GTerm[] termsEntities = ao.find(GTerm.class, "NAME = ? AND ACTIVE = ? ", new Object[] { name, true });

		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}
		return 0;
	}
	
	/**
	 * Same lookup as getTermIdByName, returning the entity itself or null.
	 */
	public static GTerm getTermByName(ActiveObjects ao, String name) {

		GTerm[] termsEntities = ao.find(GTerm.class, "NAME = ? AND ACTIVE = ? ", new Object[] { name, true });

		if (termsEntities.length > 0) {
			return termsEntities[0];
		}
		return null;
	}

	/**
	 * Returns a termId by Name and space key.
	 * 
	 * @param ao
	 * @param name
	 * @param spaceKey
	 * 
	 * @return term id, or 0 if not found
	 */
	public static long getTermIdByNameAndSpaceKey(ActiveObjects ao, String name, String spaceKey) {

		GTerm[] termsEntities = ao.find(GTerm.class, "NAME = ? AND SPACE_KEY= ? AND ACTIVE = ? ",
				new Object[] { name, spaceKey, true });

		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}
		return 0;
	}

	/**
	 * Returns the active translations of the page's term, in stored order. The result is empty,
	 * never null, when the page has no term or no translations. Empty ids are skipped, and
	 * translations whose page has no active term are left out.
	 */
	public static List<TermTranslationObject> getTermTranslationsByPageId(ActiveObjects ao, Long pageId) {

		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });

		List<TermTranslationObject> result = new ArrayList<TermTranslationObject>();

		if (termsEntities.length > 0) {

			String translations = termsEntities[0].getTranslations();

			if (translations != null && translations != "") {

				for (String translationPageId : StringUtils.splitCommaSeparatedString(translations)) {
					if (!translationPageId.isEmpty()) {
						TermTranslationObject termTranslationObject = TermStore
								.getShortTermByName(ao, Long.valueOf(translationPageId));

						if (termTranslationObject != null) {
							result.add(termTranslationObject);
						}
					}
				}

			}

		}
		return result;

	}

}
