package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Sets;
import com.alroro.atlassian.confluence.glossary.dao.TermBean;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.model.GTLanguage;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public class TermStore {

	/** Get the term id for a page id, 0 if the page is not indexed */
	public static long getTermId(ActiveObjects ao, Long pageId) {
		// When several terms share a page id, the first one found is returned.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", pageId);
		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}

		return 0L;
	}

	public static boolean canDeleteLangauage(ActiveObjects ao, Long languageId) {
		// A language can be deleted only while no term refers to it, whether the term is active or
		// not.
		GTerm[] termsEntities = ao.find(GTerm.class, "LANGUAGE_ID = ? ", languageId);
		if (termsEntities.length > 0) {
			return false;
		}

		return true;
	}

	public static boolean canDeleteDomain(ActiveObjects ao, Long domainId) {
		// A domain is blocked only by terms whose main domain it is; secondary domain references
		// are not checked.
		GTerm[] termsEntities = ao.find(GTerm.class, "DOMAIN_ID = ? ", domainId);
		if (termsEntities.length > 0) {
			return false;
		}

		return true;
	}

	/** Add a translation to Aactive Objects */
	public static GTerm addTermTranslations(final ActiveObjects ao,
			final Long id, final String translations) {
		return ao.executeInTransaction(new TransactionCallback<GTerm>() {
			@Override
			public GTerm doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);
				if (term.length > 0) {
					// Existing and new translations are merged in a set, so a page id listed twice
					// is stored once and the stored order is not kept.
					Set<String> trans = new HashSet<String>();
					if (term[0].getTranslations() != null && !term[0].getTranslations().equals("")) {
						trans = Sets.newHashSet(StringUtils.splitCommaSeparatedString(term[0].getTranslations()));				
					}

					for (String t : StringUtils.splitCommaSeparatedString(translations)) {
						// Comma-separated entries are trimmed and parsed as page ids; a
						// non-numeric entry throws NumberFormatException and rolls back the
						// transaction. Long.valueOf compares boxed values with !=, so the
						// self-page check holds only where both sides share a cached instance.
						if (Long.valueOf(t.trim()) != term[0].getPageId()) {
							trans.add(t.trim());
						}
					}

					term[0].setTranslations(StringUtils.createCommaSeperatedString(trans));
					term[0].save();

					return term[0];
				}

				return null;
			}
		});
	}

	/** Update term translations to Active Objects */
	public static GTerm updateTermTranslations(final ActiveObjects ao, final Long id, final String translations) {
		return ao.executeInTransaction(new TransactionCallback<GTerm>() {
			@Override
			public GTerm doInTransaction() {
				// Unlike addTermTranslations, the id passed here is matched against PAGE_ID, not
				// the term ID.
				GTerm[] term = ao.find(GTerm.class, "PAGE_ID = ? ", id);

				if (term.length > 0) {
					Set<String> trans = new HashSet<String>();
					if (term[0].getTranslations() != null && !term[0].getTranslations().equals("")) {
						trans = Sets.newHashSet(StringUtils.splitCommaSeparatedString(term[0].getTranslations()));				
					}
					for (String t : StringUtils.splitCommaSeparatedString(translations)) {
						// Don't add an empty entry
						// Don't add translation which has same pageId as glossary term !!
						if (!t.trim().isEmpty() && Long.valueOf(t.trim()) != term[0].getPageId()) {
							trans.add(t.trim());
						}
					}

					//  Update current term translations
					term[0].setTranslations(StringUtils.createCommaSeperatedString(trans));
					term[0].save();

					return term[0];
				}

				return null;
			}
		});
	}

	/** Add glossary reviewers to Bandana settings */
	public static void addReviewers(BandanaManager bandanaManager, String reviewers) {
		List<String> oldReviewers = new ArrayList<String>();
		List<String> reviewersToAdd = Arrays.asList(StringUtils.splitCommaSeparatedString(reviewers));
		
		if (bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers") != null) {
			String glossaryReviewers = (String) bandanaManager.getValue(
					new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
					"glossaryReviewers");
			// The stored value is one comma-separated string under the plugin Bandana context.
			oldReviewers = new ArrayList<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryReviewers)));
		}

		// Reviewers are appended without duplicate checks, so adding an existing group stores it
		// twice.
		oldReviewers.addAll(reviewersToAdd);
		bandanaManager.setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers", StringUtils.createCommaSeperatedString(oldReviewers));
		
	}

	/** Delete a glossary reviewer from Bandana settings */
	public static void deleteReviewer (BandanaManager bandanaManager, String group) {
		List<String> oldReviewers = new ArrayList<String>();
		if (bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers") != null) {
			String glossaryReviewers = (String) bandanaManager.getValue(
					new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
					"glossaryReviewers");
			oldReviewers = new ArrayList<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryReviewers)));
		}

		// Remove reviewers from their list 
		Iterator<String> iter = oldReviewers.listIterator();
		while (iter.hasNext()){
			String reviewer = iter.next();
			// Every entry equal to the group is removed, including duplicates left by
			// addReviewers.
			if (reviewer.equals(group)) {
                iter.remove(); 
            }
		}
		
		bandanaManager.setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers", StringUtils.createCommaSeperatedString(oldReviewers));
	}

	/** Update term status to Active Objects */
	public static void updateTermStatus(final ActiveObjects ao, final long id, final long statusId) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				// term[0] assumes the id exists; an unknown id throws
				// ArrayIndexOutOfBoundsException inside the transaction.
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

				//  Update current term status
				term[0].setStatusId(statusId);				
				term[0].save();

				return null;
			}
		});
	}

	/** Update term space key */
	public static void updateTermSpaceKey(final ActiveObjects ao, final long id, final String spaceKey) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

				//  Update current term space key
				term[0].setSpaceKey(spaceKey);				
				term[0].save();

				return null;
			}
		});
	}

	/** Update term to Active Objects */
	public static void updateTerm(final ActiveObjects ao, final long id, final Integer languageId, final String domainsId, 
			final String synonyms, final String abbreviations, final String forms, final String owner, final long sourceId) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

				term[0].setLanguageId(languageId);

				long domainId;

				//  Update term domain
				if (domainsId.contains(",")) {
					String[] arrayDomains = StringUtils.splitCommaSeparatedString(domainsId);

					domainId = Integer.valueOf(arrayDomains[0]);

					List<String> listDomains = Arrays.asList(arrayDomains);
					List<String> listSecondaryDomains = new ArrayList<String>();
					for (int i = 1; i < listDomains.size(); i++) {
						listSecondaryDomains.add(listDomains.get(i));
					}

					term[0].setSecDomainsIds(StringUtils.createCommaSeperatedString(listSecondaryDomains));
				} else {
					//  Remove secondary domains list !
					term[0].setSecDomainsIds(null);
					domainId = Long.valueOf(domainsId);
				}
				term[0].setDomainId(domainId);
				
				//  Update term synonyms, abbreviations and forms list
				term[0].setSynonyms(synonyms);
				term[0].setAbbreviations(abbreviations);
				term[0].setForms(forms);
				
				// Owner and source are written only when the global term config enables them; with
				// no config both fields keep their old values.
				TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
				if (termMetaConfigBean != null) {
					if (termMetaConfigBean.isOwnerEnabled()) {
						//  Update term owner
						term[0].setOwnerName(owner);
					}
					if (termMetaConfigBean.isSourceEnabled()) {
						//  Update term source
						term[0].setSourceId(sourceId);
					}
					
				}
				
				term[0].save();

				return null;
			}
		});

	}	

	/** Update term on import process */
	public static void updateTermFromImport(final ActiveObjects ao, final TermBeanObject update) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				// Import updates only language, domain, synonyms, abbreviations, forms and status;
				// secondary domains, owner and source are not touched.
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", Long.valueOf(update.getId()));

				term[0].setLanguageId(update.getLanguageId());
				term[0].setDomainId(update.getDomainId());
				term[0].setSynonyms(update.getSynonyms());
				term[0].setAbbreviations(update.getAbbreviations());
				term[0].setForms(update.getForms());
				term[0].setStatusId(update.getStatusId());
				term[0].save();

				return null;
			}
		});

	}	

	/** Set the active flag of the term indexed for a page */
	public static void updateTermActive(final ActiveObjects ao, final long pageId, final boolean active) { 
		// A page without a term yields id 0, so nothing is updated for unindexed pages.
		final long id = getTermId(ao, pageId);

		if (id != 0) {
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

					//  Update current term active flag
					term[0].setActive(active);				
					term[0].save();

					return null;
				}
			});
		}

	}

	/** Update term name to Active Objects */
	public static void updateTermName(final ActiveObjects ao, final long pageId, final String newName) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "PAGE_ID = ? ", pageId);

				if (term.length > 0) {				
					// The name and first letter are saved only when the page title really changed.
					// An empty new name would make substring(0, 1) throw.
					if (!term[0].getName().equals(newName)) {
						//  Update current term page name
						term[0].setName(newName);
						term[0].setLetter(newName.substring(0, 1).toLowerCase());
						term[0].save();
					}

					return null;
				}

				return null;
			}
		});
	}

	/** Delete a translation from an Aactive Objects */
	private static GTerm deleteTermTranslations(final ActiveObjects ao,
			final Long pageId, final String translationPageId) {
		// Removes one page id from the translations of the term for pageId; no term for that page
		// is a no-op returning null.
		return ao.executeInTransaction(new TransactionCallback<GTerm>() {
			@Override
			public GTerm doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "PAGE_ID = ? ", pageId);

				if (term.length > 0) {					
					Set<String> trans = new HashSet<String>();
					if (term[0].getTranslations() != null && !term[0].getTranslations().equals("")) {
						trans = Sets.newHashSet(StringUtils.splitCommaSeparatedString(term[0].getTranslations()));
						trans.remove(translationPageId);						
					}

					term[0].setTranslations(StringUtils.createCommaSeperatedString(trans));
					term[0].save();

					return term[0];
				}

				return null;
			}
		});
	}

	/** Delete an existing translations in both terms */
	public static void deleteTranslationFromBothTerm(ActiveObjects ao, Long pageId, String translationPageId) {
		// Delete glossary term translation
		deleteTermTranslations(ao, pageId, translationPageId);
		// Delete glossary translation term translation
		deleteTermTranslations(ao, Long.valueOf(translationPageId), String.valueOf(pageId));
	}

	/** Delete a term from Active Objects */
	public static void deleteTerm(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

				// find returns an empty array when no term has this id, so term[0] throws before
				// this null check can apply; callers are expected to pass an existing id.
				if (term[0] != null) {	
					// Delete translations to others glossary terms
					if (term[0].getTranslations() != null && !term[0].getTranslations().isEmpty()) {
						for (String gTermPageId : StringUtils.splitCommaSeparatedString(term[0].getTranslations())) {
							// Delete current term as translation to translation terms 
							deleteTermTranslations(ao, Long.valueOf(gTermPageId), String.valueOf(term[0].getPageId()));
						}
					}

					// Delete glossary term
					ao.delete(new RawEntity[]{term[0]});
				}

				return null;
			}
		});
	}

	/** Delete a term from Active Objects by Page Id */
	public static void deleteTermByPageId(ActiveObjects ao, long pageId) {
		long termId = getTermId(ao, pageId);
		if (termId != 0) {
			deleteTerm(ao, termId);
		}
	}

	/** Check the index quality by eliminate duplicated (page not exist any more) and active pages */
	public static void rebuildIndex(final ActiveObjects ao, PageManager pageManager) {

		// Get index terms
		GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("ACTIVE = ? ", true));

		if (termsEntities.length > 0) {
			// Remove bad indexed data
			for (GTerm gTerm : termsEntities) {
				Page page = pageManager.getPage(gTerm.getPageId());

				// Delete wrong indexed term (page not found)
				if (page == null) {
					// A term whose page no longer exists is deleted, while a page in the trash
					// only deactivates the term so it can be reactivated on restore.
					deleteTerm(ao, gTerm.getId().intValue());
				} else if (page.isDeleted()) { // if the page is marked as 'deleted' (in removed on trash) then unactive it
					updateTermActive(ao, gTerm.getPageId(), false);
				} else {
					// In case we have two index with same page Id. We keep one of them...
					GTerm[] duplicateTermsEntities = getTermByPageIdRaw(ao, page.getId());
					if (duplicateTermsEntities.length > 1) {
						// Remove duplicated one
						deleteTerm(ao, duplicateTermsEntities[1].getId().intValue());
					}
				}
			}
		}

	}

	/** Get Index page of glossary */
	public static Page getIndexPage(PageManager pageManager, String spaceKey) {
		// The index page is looked up by fixed titles in a set order, and the first one found in
		// the space wins; null if none exists.
		Page indexPage = pageManager.getPage(spaceKey, "Terms");
		if (indexPage == null) {
			indexPage = pageManager.getPage(spaceKey, "W\u00f6rter");
		}
		if (indexPage == null) {
			indexPage = pageManager.getPage(spaceKey, "Termes");
		}

		return indexPage;
	}

	/** Index the pages having the given label */
	public static void advancedRebuildIndex(final ActiveObjects ao, PageManager pageManager, ServletManager servletManager, String label) {
		List<Searchable> results = new ArrayList<Searchable>();
		int i = 0;
		int j = 500;
		List<Searchable> currentResults;
		// Results are fetched in pages of 500: 0 to 500, 500 to 1000 and so on. Paging stops at
		// the first page with fewer than 500 hits, so a label with exactly 500 hits makes one
		// extra empty call.
		do {
			currentResults = servletManager.getPageByLabel (label, null, i, j);
			results.addAll(currentResults);
			i = i + 500;
			j = j + 500;
		} while (currentResults.size() == 500);

		// New terms take the first language, first domain and first active status; each list must
		// be non-empty or get(0) throws.
		int languageId = GlossaryLanguageStore.getAllLanguages(ao).get(0).getId();
		int domainId = GlossaryDomainStore.getDomains(ao).get(0).getId();

		for (Searchable content : results) {
			// Check if term is already index in database
			TermBeanObject termBeanObject = getShortTermByPageId(ao, content.getId());
			// Add new term to database if not already indexed !
			if (termBeanObject == null) {
				// Get term init data
				Page page = pageManager.getPage(content.getId());
				StatusBean status = StatusStore.getAllStatus(ao, true).get(0);

				// The letter is the lower-cased first character of the title, for example "Widget"
				// gives "w"; an empty title would throw here.
				TermBean termBean = new TermBean (page.getDisplayTitle(), page.getId(), page.getSpaceKey(), languageId, domainId, status.getId(), null, null, null, page.getCreator().getName(), page.getCreationDate(),
						page.getDisplayTitle().substring(0, 1).toLowerCase(), null, null, 0);

				// Save term on database
				createTerm(ao, termBean);
			}
		}
	}

	/** Remove the pages having the given label from the index */
	public static void advancedRemovefromIndex(final ActiveObjects ao, PageManager pageManager, ServletManager servletManager, String label) {
		List<Searchable> results = new ArrayList<Searchable>();
		int i = 0;
		int j = 500;
		List<Searchable> currentResults;
		do {
			currentResults = servletManager.getPageByLabel (label, null, i, j);
			results.addAll(currentResults);
			i = i + 500;
			j = j + 500;
		} while (currentResults.size() == 500);

		for (Searchable content : results) {
			// Check if term is already indexed in database
			TermBeanObject termBeanObject = getShortTermByPageId(ao, content.getId());
			// Remove term from database if indexed !
			if (termBeanObject != null) {
				// Removing a term also clears it from the translations of linked terms through
				// deleteTerm.
				deleteTerm(ao, termBeanObject.getId());
			}
		}
	}

	//************************************************		Terms Count Part		*********************************************************

	/** Get statistics terms count per domains */
	public static List<GlossaryDomainBean> countDomainsTerms (ActiveObjects ao, PermissionManager permissionManager, PageManager pageManager) {
		List<GTDomain> domains = GlossaryDomainStore.getSortedDomains(ao);
		GlossaryDomainBean bean;
		List<GlossaryDomainBean> domainBean = new ArrayList<GlossaryDomainBean>();

		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

		// In multi-domain mode a term counts for its main domain and for every secondary domain it
		// lists.
		if (glossaryMultiDomains.equals("true")) {
			for (GTDomain domain : domains) {
				// The LIKE pattern matches the id as a substring, so domain 1 also matches a list
				// holding 12; checkEntitiesResult filters the result by domain id.
				GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("(DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?) AND ACTIVE = ? ", domain.getId(), "%"+domain.getId()+"%", true));
				// Filter already deleted terms
				termsEntities = checkEntitiesResult(termsEntities, domain.getId().intValue());
				int count = 0;

				for (GTerm term : termsEntities) {
					// Check term null (already deleted)
					if (term != null) {
						Page page = pageManager.getPage(term.getPageId());
						//	Only add if page is not in trash and user can view it ! (verify Permission)
						if (page != null && !page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
							count++;
						} 
					}
				}

				bean = new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), count);
				domainBean.add(bean);
			}
		} else {
			for (GTDomain domain : domains) {
				// In single-domain mode only the main domain id is counted and secondary domains
				// are ignored.
				GTerm[] termsEntities = ao.find(GTerm.class, "DOMAIN_ID = ? AND ACTIVE = ? ", domain.getId(), true);
				int count = 0;

				for (GTerm term : termsEntities) {
					if (term != null) {
						Page page = pageManager.getPage(term.getPageId());
						//	Only add if page is not in trash and user can view it ! (verify Permission)
						if (page != null && !page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
							count++;
						} 
					}
				}

				bean = new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), count);
				domainBean.add(bean);
			}
		}

		return domainBean;
	}

	/** Get statistics terms count per languages */
	public static List<GlossaryLanguageBean> countLanguagesTerms (ActiveObjects ao, PermissionManager permissionManager, PageManager pageManager) {
		List<GTLanguage> languages = GlossaryLanguageStore.getSortedLanguages(ao);
		GlossaryLanguageBean bean;
		List<GlossaryLanguageBean> languageBean = new ArrayList<GlossaryLanguageBean>();

		for (GTLanguage language : languages) {
			GTerm[] termsEntities = ao.find(GTerm.class, "LANGUAGE_ID = ? AND ACTIVE = ? ", language.getId(), true);
			int count = 0;

			for (GTerm term : termsEntities) {
				if (term != null) {
					Page page = pageManager.getPage(term.getPageId());
					//	Only add if page is not in trash and user can view it ! (verify Permission)
					if (page != null && !page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
						count++;
					} 
				}
			}

			bean = new GlossaryLanguageBean(language.getId(), language.getName(), count);
			languageBean.add(bean);
		}

		return languageBean;
	}

	/** Get statistics terms count per statuses */
	public static List<StatusBean> countStatusesTerms (ActiveObjects ao, PermissionManager permissionManager, PageManager pageManager) {
		List<StatusBean> statuses = StatusStore.getAllStatus(ao);
		List<StatusBean> statusBean = new ArrayList<StatusBean>();

		for (StatusBean status : statuses) {
			// Status ids are boxed to Long for the query parameter.
			GTerm[] termsEntities = ao.find(GTerm.class, "STATUS_ID = ? AND ACTIVE = ? ", Long.valueOf(status.getId()), true);
			int count = 0;

			for (GTerm term : termsEntities) {
				if (term != null) {
					Page page = pageManager.getPage(term.getPageId());
					//	Only add if page is not in trash and user can view it ! (verify Permission)
					if (page != null && !page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
						count++;
					} 
				}
			}

			statusBean.add(new StatusBean(status.getId(), status.getName(), status.getDescription(), status.getColor(), count));
		}

		return statusBean;
	}
}
