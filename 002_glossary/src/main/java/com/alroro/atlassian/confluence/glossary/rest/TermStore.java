/*
 * Static gateway between the glossary's REST layer and the GTerm Active Objects table; most
 * methods take the ActiveObjects handle as an argument, and the class holds no state of its own.
 * Listing methods build SQL WHERE clauses from optional space, domain, language, status and
 * first-letter filters. They page the rows either in the database or in memory, then pass them to
 * buildTermEntities or one of its variants, which join each row with its Confluence page, view
 * permission, language, domain and status to form display beans. Lookup methods match a query
 * against names and the comma-separated synonym, abbreviation and form columns, re-check loose
 * LIKE hits in Java and drop repeats by page id. Active Objects writes run inside
 * executeInTransaction. Translations are stored as comma-separated page ids on both linked terms,
 * so the delete paths edit both sides.
 */
package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.activeobjects.spi.TenantAwareDataSourceProvider;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.tenancy.api.Tenant;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alroro.atlassian.confluence.glossary.dao.TermBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.dao.HighlightTermsListDomainBean;
import com.alroro.atlassian.confluence.glossary.dao.ListTermsHighlight;
import com.alroro.atlassian.confluence.glossary.dao.QueryTermEntity;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermFullDisplayBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermTranslationObject;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.manager.VelocityHelper;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.model.GTLanguage;
import com.alroro.atlassian.confluence.glossary.model.GTStatus;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * A Manager Gateway service dealing with Terms Entities Queries into DB.
 * Static access to the ActiveObject Term.
 * 
 */
public class TermStore {

    /**
     * Inserts one GTerm row from the bean inside a transaction and returns the saved entity. NAME,
     * SPACE_KEY and PAGE_ID are passed to ao.create, and the other columns are set before the
     * single save. The language and domain ids are unboxed with intValue, so the bean must carry
     * both. Synonyms, abbreviations, forms, secondary domains and source are optional and stay
     * unset when null. LETTER is copied from the bean as given, so the caller computes it, as
     * advancedRebuildIndex does from the page title.
     */
    public static GTerm createTerm(ActiveObjects ao, final TermBean termBean) {
        return ao.executeInTransaction(new TransactionCallback<GTerm>() {

            @Override
            public GTerm doInTransaction() {
                String termName = termBean.getName();
                // strip a language suffix written after "//"
                if (termName.contains("//")) {
                    int langIndex = termName.indexOf("//");
                    // Example: "Cloud // EN" is stored as "Cloud"; only the text before the first
                    // "//" is kept, trimmed.
                    termName = termName.substring(0, langIndex).trim();
                }
                GTerm term = ao.create(GTerm.class,
              new DBParam("NAME", termName),
					new DBParam("SPACE_KEY", termBean.getSpaceKey()),
					new DBParam("PAGE_ID", termBean.getPageId()));
              term.setLanguageId(termBean.getLanguageId().intValue());
              term.setDomainId(termBean.getDomainId().intValue());
               term.setStatusId(termBean.getStatusId());

              if (termBean.getSynonyms() != null) {
                  term.setSynonyms(termBean.getSynonyms());
              }
              if (termBean.getAbbreviations() != null) {
                  term.setAbbreviations(termBean.getAbbreviations());
              }
              if (termBean.getForms() != null) {
                  term.setForms(termBean.getForms());
              }
              
              term.setCreatorName(termBean.getCreatorName());
              term.setCreationDate(termBean.getCreationDate());
                
              term.setLetter(termBean.getLetter());
              // Every row created here starts active, so it shows up at once in the queries that
              // filter on ACTIVE = true; getTrashedTerms reads the rows where the flag is false.
              term.setActive(true);
              
              if (termBean.getSecDomainsIds() != null) {
                    term.setSecDomainsIds(termBean.getSecDomainsIds());
               }

               term.setOwnerName(termBean.getOwnerName());
               if (termBean.getSourceId() != null) {
                   term.setSourceId(termBean.getSourceId().intValue());
               }
               // One save flushes all the setters above; if anything throws before it,
               // executeInTransaction rolls back the row created by ao.create.
               term.save();
               return term;
						}
      });
  }

  /**
   * Returns false when at least one term uses the given status, true otherwise.
   *
   * @param statusId The status id to look for.
   */
  public static boolean isStatusUnused(ActiveObjects ao, long statusId) {
    // Inactive terms count too, unlike canDeleteStatus. Two rows are fetched, though only the
    // presence of one matters.
    GTerm[] terms = ao.find(GTerm.class, Query.select().where("STATUS_ID = ?", statusId).limit(2));

    if (terms.length > 0) {
      return false;
    }
    return true;
  }

  /**
   * Checks whether the first term found has no status (statusId <= 0).
   */
  public static boolean isStatusIdNA(ActiveObjects ao) {
    // No order clause is given, so "first" is whichever row the database returns first; the answer
    // reflects that single term and says nothing about the others. An empty table yields false.
    GTerm[] terms = ao.find(GTerm.class, Query.select().limit(2));

    if (terms.length > 0 && terms[0].getStatusId() <= 0) {
      return true;
    }

    return false;
  }

  public static int countTerms(ActiveObjects ao) {
    // Counts every GTerm row, active or in the trash.
    return ao.count(GTerm.class);
  }


   public static GTerm[] getAllGTerms(ActiveObjects ao) {
    // Loads the whole table with no filter and no order, inactive rows included.
    return ao.find(GTerm.class);
  }


/**
 * Returns one page of active terms, newest first, together with the unpaged total so the client
 * can compute the number of pages. The literal text "null" is treated like a missing space key,
 * and then every space is listed.
 */
public static TermsListBean getTerms(ActiveObjects ao,
      String spaceKey, int startIndex, I18nResolver i18nResolver) {
    // The configuration stored under the global key supplies the page size through its page number
    // setting; every listing method below reads it the same way.
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    int queryLimit = configBean.getPageNb();
    GTerm[] termsEntities;
    int total;
  if (spaceKey != null && !spaceKey.equals("null")) {
      termsEntities = ao.find(GTerm.class, Query.select()
        .where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
        .order("CREATION_DATE DESC")
        .offset(startIndex)
        .limit(queryLimit));
      // The count reuses the filter without offset and limit. It counts rows, not the terms
      // buildTermEntities later keeps, so terms whose page is missing, trashed or hidden from the
      // user still add to total.
      total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true));
    } else {
      // Without a space key, active terms from every space are listed.
      termsEntities = ao.find(GTerm.class, Query.select()
        .where("ACTIVE = ? ", true)
        .order("CREATION_DATE DESC")
        .offset(startIndex)
        .limit(queryLimit));
      total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
    }
// The bean list can be shorter than the page size, because buildTermEntities drops terms whose
// page is missing, trashed or not viewable.
return new TermsListBean(total, buildTermEntities(termsEntities, ao, configBean, i18nResolver));
  }
 
/**
 * Lists inactive terms newest first, starting at startIndex. There is no limit, so every remaining
 * trashed row comes back in one call. The rows go through buildTermEntitiesForTrash, which skips
 * the permission check and the body rendering done for active listings.
 */
public static TermsListBean getTrashedTerms(ActiveObjects ao, int startIndex) {
    GTerm[] termsEntities = ao.find(GTerm.class, Query.select()
      .where("ACTIVE = ? ", false)
      .order("CREATION_DATE DESC")
      .offset(startIndex));
    int total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", false));

return new TermsListBean(total, buildTermEntitiesForTrash(termsEntities, ao));
  }
 
 /**
  * Uses the same filters as getTerms but orders by NAME. Unlike getTerms, it loads every matching
  * row and cuts the page out afterwards, as the comment on the return explains.
  */
 public static TermsListBean getTermsbyAlphaOrder(ActiveObjects ao,
      String spaceKey, int startIndex, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    int queryLimit = configBean.getPageNb();
    GTerm[] termsEntities;
    int total;
 if (spaceKey != null && !spaceKey.equals("null")) {
      termsEntities = ao.find(GTerm.class, Query.select()
        .where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
        .order("NAME")
       );
      total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true));
    } else {
      termsEntities = ao.find(GTerm.class, Query.select()
        .where("ACTIVE = ? ", true)
        .order("NAME"));
      total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
    }
// The page is cut in memory after loading every matching row, because the query has no offset or
// limit; copyOfRange pads with nulls when startIndex+queryLimit passes the row count (for example
// 25 rows, start 20, limit 10 gives 5 terms and 5 nulls), which buildTermEntities skips, and a
// startIndex past the row count starts at the end, giving an empty page.
return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, Math.min(startIndex, termsEntities.length), startIndex+queryLimit), ao, configBean, i18nResolver));
  }
 
/**
 * Only active terms block deletion here: a status used by trashed terms alone returns true.
 * limit(2) caps the fetch, since one row is enough to decide.
 */
public static boolean canDeleteStatus(ActiveObjects ao, int statusId) {
    GTerm[] termsEntities = ao.find(GTerm.class, Query.select()
      .where("ACTIVE = ? AND STATUS_ID = ?", true, statusId)
      .offset(0)
      .limit(2));

    if (termsEntities.length > 0) {
      return false;
    }
    return true;
  }
 
 
  /**
   * Returns one page of active terms sorted by NAME, narrowed by any mix of domain, language and
   * status, where -1 means no filter for that id. A maxIndex other than 0 replaces the configured
   * page size. The seven filter combinations plus the unfiltered case are written out twice, with
   * and without the space key. In every branch the bound values must follow the order of the ?
   * placeholders in the concatenated clause.
   */
  public static TermsListBean getTermsByQuery(ActiveObjects ao,
      String spaceKey, int startIndex, int statusId, int domainId,
      int languageId, int maxIndex, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    
    final int queryLimit;
    if (maxIndex != 0) {
      queryLimit = maxIndex;
    } else {
      queryLimit = configBean.getPageNb();
    }
    
    // The sort column is fixed, so no caller text reaches Query.order in this method.
    final String sortBy = "NAME";
    
    String domainQuery = null;
    String languageQuery = null;
    String statusQuery = null;
    
    // The domain clause takes two values: the id for DOMAIN_ID and "%id%" for a substring match on
    // the comma-separated SEC_DOMAINS_IDS column. For domain 3 the substring also matches
    // secondary lists such as "13" or "30"; checkEntitiesResult removes those rows later when
    // multi-domains is on.
    if(domainId != -1){
      domainQuery = "AND (DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?)";
    }

    if(languageId != -1){
      languageQuery = "AND LANGUAGE_ID = ? ";
    }

    if(statusId != -1){
      statusQuery = "AND STATUS_ID = ? ";
    }     
      
    GTerm[] termsEntities;
    int total;
    
    // Each branch below appends the non-null clauses in the fixed order domain, language, status,
    // and binds values in the matching order: domain id, "%domain%", language id, status id.
    if (spaceKey != null && !spaceKey.equals("null")) {
    	if (domainQuery != null && languageQuery != null && statusQuery != null) {
	        // Example with space ABC, domain 3, language 2 and status 1: the bound values are
	        // "ABC", true, 3, "%3%", 2, 1, one for each placeholder in order.
	        termsEntities = ao.find(GTerm.class, Query.select()
	          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	            spaceKey, true, domainId, "%"+domainId+"%", languageId, statusId)
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        // The count repeats the same clause and values without offset or limit, so total
	        // covers every matching row across all pages.
	        total = ao.count(GTerm.class, Query.select()
	            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	              spaceKey, true, domainId, "%"+domainId+"%", languageId, statusId));
	     } else if (domainQuery != null && languageQuery != null) {
	        termsEntities = ao.find(GTerm.class, Query.select()
		          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery, 
		            spaceKey, true, domainId, "%"+domainId+"%", languageId)
		          .order(sortBy)
		          .offset(startIndex)
		          .limit(queryLimit));
		        total = ao.count(GTerm.class, Query.select()
		            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery, 
		            		spaceKey, true, domainId, "%"+domainId+"%", languageId));
	        } else if (domainQuery != null && statusQuery != null) {
		        termsEntities = ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + statusQuery, 
			            spaceKey, true, domainId, "%"+domainId+"%", statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + statusQuery, 
			              spaceKey, true, domainId, "%"+domainId+"%", statusId));
			    } else if (languageQuery != null && statusQuery != null) {
					termsEntities = ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery + statusQuery, 
			            spaceKey, true, languageId, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery + statusQuery, 
			              spaceKey, true, languageId, statusId));
			     } else if (domainQuery != null) {
	        termsEntities = ao.find(GTerm.class, Query.select()
	          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery, 
	            spaceKey, true, domainId, "%"+domainId+"%")
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery, 
	            		spaceKey, true, domainId, "%"+domainId+"%"));
	      } else if (languageQuery != null) {
					termsEntities = ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery, 
			            spaceKey, true, languageId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery, 
			              spaceKey, true, languageId));
	      } else if (statusQuery != null) {
		        termsEntities = ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + statusQuery, 
			            spaceKey, true, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + statusQuery, 
			              spaceKey, true, statusId));
	        } else {
	    	 			// No filter is set, so this reduces to the plain space listing of
	    	 			// getTerms, except that the order is by name.
	    	 			termsEntities = ao.find(GTerm.class, Query.select()
	    					.where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
	    					.order(sortBy)
	    					.offset(startIndex)
	    					.limit(queryLimit));
	    	 			total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ",
	    	 					spaceKey, true));
			 }
    } else {
    	// The same eight cases without the SPACE_KEY condition, so rows from every space can
    	// match.
    	if (domainQuery != null && languageQuery != null && statusQuery != null) {
	        termsEntities = ao.find(GTerm.class, Query.select()
	          .where("ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	            true, domainId, "%"+domainId+"%", languageId, statusId)
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	              true, domainId, "%"+domainId+"%", languageId, statusId));
	     } else if (domainQuery != null && languageQuery != null) {
	        termsEntities = ao.find(GTerm.class, Query.select()
		          .where("ACTIVE = ? " + domainQuery + languageQuery, 
		            true, domainId, "%"+domainId+"%", languageId)
		          .order(sortBy)
		          .offset(startIndex)
		          .limit(queryLimit));
		        total = ao.count(GTerm.class, Query.select()
		            .where("ACTIVE = ? " + domainQuery + languageQuery, 
		            		true, domainId, "%"+domainId+"%", languageId));
	        } else if (domainQuery != null && statusQuery != null) {
		        termsEntities = ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + domainQuery + statusQuery, 
			            true, domainId, "%"+domainId+"%", statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + domainQuery + statusQuery, 
			              true, domainId, "%"+domainId+"%", statusId));
			    } else if (languageQuery != null && statusQuery != null) {
					termsEntities = ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + languageQuery + statusQuery, 
			            true, languageId, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + languageQuery + statusQuery, 
			              true, languageId, statusId));
			     } else if (domainQuery != null) {
	        termsEntities = ao.find(GTerm.class, Query.select()
	          .where("ACTIVE = ? " + domainQuery, 
	            true, domainId, "%"+domainId+"%")
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("ACTIVE = ? " + domainQuery, 
	            		true, domainId, "%"+domainId+"%"));
	      } else if (languageQuery != null) {
					termsEntities = ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + languageQuery, 
			            true, languageId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + languageQuery, 
			              true, languageId));
	      } else if (statusQuery != null) {
		        termsEntities = ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + statusQuery, 
			            true, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + statusQuery, 
			              true, statusId));
	        } else {
	    	 			termsEntities = ao.find(GTerm.class, Query.select()
	    					.where("ACTIVE = ? ", true)
	    					.order(sortBy)
	    					.offset(startIndex)
	    					.limit(queryLimit));
	    	 			total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
			 }
    }

    // additional check for multi-domain support
    String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

    // The setting is compared with the string "true"; any other value keeps the raw SQL result.
    // When the check runs, it filters the page that was already cut in SQL while total stays the
    // SQL count. A page can therefore hold fewer beans than the page size even though the total
    // does not change.
    if(domainId != -1 && glossaryMultiDomains.equals("true")){
      GTerm[] termsEntitiesCheckedAsArray = checkEntitiesResult(termsEntities, domainId);

      return new TermsListBean(total,
          buildTermEntities(termsEntitiesCheckedAsArray, ao, configBean, i18nResolver));
    }else{
      return new TermsListBean(total,
        buildTermEntities(termsEntities, ao, configBean, i18nResolver));
    }
  }
  
  
  /**
   * Returns the first page of active terms with the given source id, newest first.
   *
   * @param sourceId   The id of the source
   */
  public static TermsListBean getTermsBySourceField(ActiveObjects ao,
      String spaceKey, int sourceId, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(
        ao, "WGLOSSARYGLOBAL8CONFIG");
    
		int queryLimit = configBean.getPageNb();
    String sortBy = "CREATION_DATE DESC";
    
    	// The offset is fixed at 0, so only the newest queryLimit rows for the source are
    	// returned, while total counts every active term of that source.
    	GTerm[] termsEntities = ao.find(
    			GTerm.class,
    			Query.select().where("ACTIVE = ? AND SOURCE_ID = ? ", true, sourceId)
    					.order(sortBy)
    					.offset(0)
    					.limit(queryLimit));
    	int total = ao.count(
    			GTerm.class,
    			Query.select().where("ACTIVE = ? AND SOURCE_ID = ? ", true, sourceId));
    	return new TermsListBean(total,
    			buildTermEntities(termsEntities, ao,	configBean, i18nResolver));
  }

  /**
   * Check the display by domain in case the domain id is the secondary domain of the term.
   *
   * @param termsEntities Array of GTerm found matching the domain id
   */
  private static GTerm[] checkEntitiesResult(GTerm[] termsEntities, long domainId) {
    GTerm gTerm;

    List<GTerm> termsEntitiesChecked = new ArrayList<>();
    int count = 0;

    // Worked rule for domainId 3: primary 5 with secondary "13, 30" is dropped, primary 5 with "1,
    // 3" is kept, primary 3 with "13" is kept, and primary 7 with no secondary list is kept.
    for(int i = 0; i < termsEntities.length; i++){
      gTerm = termsEntities[i];
      
      // no secondary domain or matching primary domain: keep the result
      if(gTerm.getSecDomainsIds() == null || gTerm.getDomainId() == domainId){
        termsEntitiesChecked.add(gTerm);
        count++;
      }else{
        // list of secondary domain
        List<String> domainsIdAsString = Arrays.asList(StringUtils.splitCommaSeparatedString(gTerm.getSecDomainsIds()));
    	// Trimming makes "1, 3" compare as "1" and "3", so the comparison with
    	// String.valueOf(domainId) matches whole ids only, not digits inside larger ids.
    	domainsIdAsString.replaceAll(String::trim);
       
        // checking if the domain we search is in it
        if(domainsIdAsString.contains(String.valueOf(domainId))){
          termsEntitiesChecked.add(gTerm);
          count++;
        }
      }
    }

    // count always equals the list size, so the array is filled exactly; the input order is kept.
    return termsEntitiesChecked.toArray(new GTerm[count]);
  }  

    /**
     * Accepts a comma-separated list of column names made of word characters and dots, each
     * optionally followed by ASC or DESC in any case, with spaces allowed around them. "NAME DESC,
     * CREATION_DATE" matches; text with quotes, parentheses, semicolons or other words does not.
     */
    private static final Pattern ORDER_CLAUSE = Pattern.compile(
            "\\s*[\\w.]+(\\s+(?i:ASC|DESC))?(\\s*,\\s*[\\w.]+(\\s+(?i:ASC|DESC))?)*\\s*");

    /**
     * Returns the order text unchanged when the whole string matches ORDER_CLAUSE, and NAME
     * otherwise, including for null. The result goes into the ORDER BY clause through Query.order,
     * which takes the text as is.
     */
    private static String checkedOrder(String order) {
        if (order == null || !ORDER_CLAUSE.matcher(order).matches()) {
            return "NAME";
        }
        return order;
    }

    /**
     * Get active terms sorted by name; the whole result is fetched and the
     * requested page is cut out of it in memory.
     */
    public static TermsListBean getTermsByQueryByAlphaOrder(ActiveObjects ao, String spaceKey, int _start, int statusId, int domainId, int languageId,
                                                          final I18nResolver i18nResolver) {
        // The sort column is fixed to NAME here, so no caller ordering reaches the query.
        String tosort = "NAME";
        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        int PAGESIZE = termConfigBean.getPageNb();
        GTerm[] modelTerms;
        int cnt;
        String clause_multi_domains = null;
        String clause_languages = null;
        String clause_status = null;
        if (domainId != -1) {
            clause_multi_domains = "AND (DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?)";
        }
        if (languageId != -1) {
            clause_languages = "AND LANGUAGE_ID = ? ";
        }
        if (statusId != -1) {
            clause_status = "AND STATUS_ID = ? ";
        }
        // The same eight filter cases as getTermsByQuery, but no query here has an offset or
        // limit. Each call loads every matching row, and the page is cut in memory at the end.
        if (spaceKey != null && !spaceKey.equals("null")) {
            if (clause_multi_domains != null && clause_languages != null &&  clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                                ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_languages + clause_status, spaceKey, true, domainId, "%" + domainId + "%", languageId, statusId)
                                .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_languages + clause_status, spaceKey, true, domainId, "%" + domainId + "%", languageId, statusId));
            } else if (clause_multi_domains != null && clause_languages != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_languages, spaceKey, true, domainId, "%" + domainId + "%", languageId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_languages, spaceKey, true, domainId, "%" + domainId + "%", languageId));
            } else if (clause_multi_domains != null && clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_status, spaceKey, true, domainId, "%" + domainId + "%", statusId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains + clause_status, spaceKey, true, domainId, "%" + domainId + "%", statusId));
            } else if (clause_languages != null && clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_languages + clause_status, spaceKey, true, languageId, statusId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_languages + clause_status, spaceKey, true, languageId, statusId));
            } else if (clause_multi_domains != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains, spaceKey, true, domainId, "%" + domainId + "%")
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_multi_domains, spaceKey, true, domainId, "%" + domainId + "%"));
            } else if (clause_languages != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_languages, spaceKey, true, languageId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? " + clause_languages, spaceKey, true, languageId));
            } else if (clause_status != null) {
                modelTerms = ao.find(GTerm.class,
                        Query.select().where("SPACE_KEY = ? AND ACTIVE = ? " + clause_status, spaceKey, true, statusId)
                                .order(tosort));
                cnt = ao.count(GTerm.class,
                        Query.select().where("SPACE_KEY = ? AND ACTIVE = ? " + clause_status, spaceKey, true, statusId));
            } else {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true));
            }
        } else {
            if (clause_multi_domains != null && clause_languages != null &&  clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                                ("ACTIVE = ? " + clause_multi_domains + clause_languages + clause_status, true, domainId, "%" + domainId + "%", languageId, statusId)
                                .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains + clause_languages + clause_status, true, domainId, "%" + domainId + "%", languageId, statusId));

            } else if (clause_multi_domains != null && clause_languages != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains + clause_languages, true, domainId, "%" + domainId + "%", languageId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains + clause_languages, true, domainId, "%" + domainId + "%", languageId));
            } else if (clause_multi_domains != null && clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains + clause_status, true, domainId, "%" + domainId + "%", statusId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains + clause_status, true, domainId, "%" + domainId + "%", statusId));
            } else if (clause_languages != null && clause_status != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_languages + clause_status, true, languageId, statusId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_languages + clause_status, true, languageId, statusId));
            } else if (clause_multi_domains != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains, true, domainId, "%" + domainId + "%")
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_multi_domains, true, domainId, "%" + domainId + "%"));
            } else if (clause_languages != null) {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_languages, true, languageId)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? " + clause_languages, true, languageId));
            } else if (clause_status != null) {
                modelTerms = ao.find(GTerm.class,
                        Query.select().where("ACTIVE = ? " + clause_status, true, statusId)
                                .order(tosort));
                cnt = ao.count(GTerm.class,
                        Query.select().where("ACTIVE = ? " + clause_status, true, statusId));
            } else {
                modelTerms = ao.find(GTerm.class, Query.select().where
                        ("ACTIVE = ? ", true)
                        .order(tosort));
                cnt = ao.count(GTerm.class, Query.select().where
                        ("ACTIVE = ? ", true));
            }
        }
        String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
        // When multi-domains is enabled and a domain is selected, checkEntitiesResult reworks the
        // fetched terms before paging, and the total is the number of terms it kept.
        if(domainId != -1 && glossaryMultiDomains.equals("true")) {
            GTerm[] modelTermsUpdated = checkEntitiesResult(modelTerms, domainId);
            // copyOfRange pads with nulls past the end of the source, which buildTermEntities
            // skips. With 25 terms, _start 20 and PAGESIZE 10, it returns 10 slots with the last 5
            // null. A _start beyond the length starts at the end, giving an empty page; below 0 it
            // throws.
            return new TermsListBean(modelTermsUpdated.length,
                    buildTermEntities(Arrays.copyOfRange(modelTermsUpdated, Math.min(_start, modelTermsUpdated.length), _start + PAGESIZE),
                            ao, termConfigBean, i18nResolver));
        }
        // Without the multi-domain check, the total is the SQL count; find and count share one
        // clause and the same values, so it describes the same rows that are paged here.
        return new TermsListBean(cnt,
                buildTermEntities(Arrays.copyOfRange(modelTerms, Math.min(_start, modelTerms.length), _start + PAGESIZE),
                        ao, termConfigBean, i18nResolver));
    }

    /**
     * Get terms filtered on their first letter and on the selected domain,
     * language and status, one page at a time.
     */
    public static TermsListBean getTermsByQueryAndLetter(ActiveObjects ao, String spaceKey, int _start, int statusId,
                                                       int domainId, int languageId, String letter, String _order,
                                                       final I18nResolver i18nResolver) {

        // Reads the same global configuration as the other listings; PAGESIZE is its page number
        // setting and becomes the SQL limit below.
        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        int PAGESIZE = termConfigBean.getPageNb();
        // _order is replaced by NAME unless checkedOrder accepts it, so only a column list with
        // optional ASC or DESC can reach Query.order.
        _order = checkedOrder(_order);

        // The clause starts as the LETTER IN list followed by ACTIVE = ?, with those values
        // already in the list. The filters below are appended to this clause, and their values to
        // the list, in the same order.
        QueryTermEntity queryTerm = prepareWhereQuery(letter);
        List<Object> values = queryTerm.getParams();
        StringBuilder clause = queryTerm.getClause();

        GTerm[] modelTerms;
        int cnt;
        String clause_multi_domains = null;
        String clause_languages = null;
        String clause_status = null;

        if (domainId != -1) {
            clause_multi_domains = "AND (DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?)";
        }
        if (languageId != -1) {
            clause_languages = "AND LANGUAGE_ID = ? ";
        }
        if (statusId != -1) {
            clause_status = "AND STATUS_ID = ? ";
        }

        if (spaceKey != null && !spaceKey.equals("null")) {
            clause.append("AND SPACE_KEY = ?");
            // The space key is bound right after the letter values and true, which is its position
            // in the clause.
            values.add(spaceKey);
            if (clause_multi_domains != null && clause_languages != null && clause_status != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_languages);
                clause.append(clause_status);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(languageId);
                values.add(statusId);
                // Example for letter "i", space ABC, domain 3, language 2 and status 1: the array
                // is "i", "i", "í", true, "ABC", 3, "%3%", 2, 1. find and count receive the same
                // array, so the page and the total use identical filters.
                Object[] valueArray = Iterables.toArray(values, Object.class);
                // Unlike the alphabetical variants, paging happens in SQL through offset and
                // limit, so only one page of rows is loaded.
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null && clause_languages != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_languages);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(languageId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null && clause_status != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_status);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_languages != null && clause_status != null) {
                clause.append(clause_languages);
                clause.append(clause_status);
                values.add(languageId);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null) {
                clause.append(clause_multi_domains);
                values.add(domainId);
                values.add("%" + domainId + "%");
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_languages != null) {
                clause.append(clause_languages);
                values.add(languageId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_status != null) {
                clause.append(clause_status);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else {
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            }
        } else {
            // Without a space key, the same cases apply to terms from every space; only the letter
            // and ACTIVE conditions from prepareWhereQuery lead the clause.
            if (clause_multi_domains != null && clause_languages != null && clause_status != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_languages);
                clause.append(clause_status);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(languageId);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null && clause_languages != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_languages);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(languageId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null && clause_status != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_status);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_languages != null && clause_status != null) {
                clause.append(clause_languages);
                clause.append(clause_status);
                values.add(languageId);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_multi_domains != null) {
                clause.append(clause_multi_domains);
                values.add(domainId);
                values.add("%" + domainId + "%");
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_languages != null) {
                clause.append(clause_languages);
                values.add(languageId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else if (clause_status != null) {
                clause.append(clause_status);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            } else {
                Object[] valueArray = Iterables.toArray(values, Object.class);
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                cnt = ao.count(GTerm.class, Query.select().where(clause.toString(), valueArray));
            }
        }
        String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
        // With multi-domains on, the check runs on rows that were already paged in SQL while cnt
        // keeps the SQL count. The page can therefore come back shorter than PAGESIZE with the
        // total unchanged.
        if(domainId != -1 && glossaryMultiDomains.equals("true")) {
            GTerm[] modelTermsUpdated = checkEntitiesResult(modelTerms, domainId);
            return new TermsListBean(cnt,
                    buildTermEntities(modelTermsUpdated, ao, termConfigBean, i18nResolver));
        }
       return new TermsListBean(cnt,
                buildTermEntities(modelTerms, ao, termConfigBean, i18nResolver));
    }

	/**
	 * Builds "LETTER IN (?, ..., ?) AND ACTIVE = ?" with one placeholder per value from
	 * letterMatchValues, then appends true for ACTIVE to the same list. Example for "n": the
	 * values are "n", "n", "ñ", true and the clause is "LETTER IN (?, ?, ?) AND ACTIVE = ?".
	 */
	private static QueryTermEntity prepareWhereQuery(String letter)
	{
		List<Object> matchValues = letterMatchValues(letter);
		// The placeholder text is built before true is added, so it has exactly one ? per letter
		// value. Functions.constant maps each value to "?", so the values themselves never enter
		// the SQL text.
		String placeholderCommaList = Joiner.on(", ").join(Iterables.transform(matchValues, Functions.constant("?")));
		matchValues.add(true);
		StringBuilder builder = new StringBuilder();

		builder.append("LETTER IN (");
		builder.append(placeholderCommaList);
		builder.append(") AND ACTIVE = ?");
		
		return new QueryTermEntity(builder, matchValues);
	}
	/**
	 * Expands the requested letter into the LETTER values to look for. The input "0" yields the
	 * ten digit strings. Any other input yields itself and its lower-case form, which repeat for a
	 * letter already in lower case, plus fixed accented variants for a, e, o, n, u and i. Example:
	 * "E" gives "E", "e", "é", "è", "ë". The list is a mutable ArrayList because the callers keep
	 * adding values to it.
	 */
	private static List<Object> letterMatchValues(String letter)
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
	  	// Every matching row is loaded without offset or limit, and the page is cut in memory at
	  	// the end, so startIndex is a row index into the full sorted result.
	  	TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
	  	int queryLimit = configBean.getPageNb();
	  	

	  	QueryTermEntity queryTermEntity = prepareWhereQuery(letter);
	  	List<Object> matchValues = queryTermEntity.getParams();
	  	StringBuilder clause = queryTermEntity.getClause();
	  	
		// status is read as a flag: the text "true" gives true, and anything else, null included,
		// gives false. The flag is bound only in the branch that appends the STATUS condition.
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
	  	
		// Domain and language filters follow the same rules as in getTermsByQuery; there is no
		// status-id filter in this method.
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
		// Four cases: status text with a space key filters on the space only; status text without
		// a space key filters on the status flag; no status with a space key filters on the space;
		// and with neither, only the letter, domain and language filters apply. Both null and the
		// text "null" count as absent.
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
					// sortBy goes to Query.order as given; it does not pass through checkedOrder
					// the way getTermsByQueryAndLetter's _order does.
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
		
		// With a domain filter and multi-domains on, the total becomes the number of rows left by
		// checkEntitiesResult before paging, so it matches what the pages can show. Otherwise it
		// stays the SQL count.
		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
		if(domainId != -1)
		{
			if(glossaryMultiDomains.equals("true"))
			{
				GTerm termsEntitiesCheckedAsArray[] = checkEntitiesResult(termsEntities, domainId);
				return new TermsListBean(termsEntitiesCheckedAsArray.length, buildTermEntities(Arrays.copyOfRange(termsEntitiesCheckedAsArray, Math.min(startIndex, termsEntitiesCheckedAsArray.length), startIndex+queryLimit), ao, configBean, i18nResolver));
			}
			else
			{
				// copyOfRange pads past the end with nulls, which buildTermEntities skips. For 12
				// rows, startIndex 10 and page size 10, the array holds rows 10 and 11 followed by
				// eight nulls.
				return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, Math.min(startIndex, termsEntities.length), startIndex+queryLimit), ao, configBean, i18nResolver));
			}
		}
		else
		{
			return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, Math.min(startIndex, termsEntities.length), startIndex+queryLimit), ao, configBean, i18nResolver));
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
			// Each search starts where the previous match ended; once indexOf returns -1, the loop
			// ends.
			lastIndex = body.indexOf(findStr, lastIndex);

			if(lastIndex != -1)
				{
				count++;
				// Skipping past the whole match makes the count non-overlapping: "aaaa" contains
				// "aa" twice, not three times.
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
		// bodyInit keeps the full text because body is overwritten with the excerpt cut, and the
		// extension steps below must search and cut the original again.
		String bodyInit = body;
		String endStructuredMacro = "</ac:structured-macro>";
		String startStructuredMacro = "<ac:structured-macro";
		
		// Modes: null or "none" returns the body unchanged; "excerpt" cuts out the excerpt macro
		// when present; "first" keeps the first paragraph of bodies over 700 characters; any other
		// value tries the excerpt first and falls back to the first-paragraph rule.
		if( limitTermContent != null && !limitTermContent.equals("none") )
			{
			// excerptPos points at the opening tag of the first macro whose name starts with
			// excerpt, or is -1 when there is none. It is found once and shared by the excerpt
			// branch and the default branch.
			int excerptPos = body.indexOf("<ac:structured-macro ac:name=\"excerpt");
			if(limitTermContent.equals("excerpt"))
				{
				if(excerptPos >= 0)
					{
					/**
					 * Get excerpt content of the page and check if there are nested macros
					 */
					int endExcerptPos = body.indexOf(endStructuredMacro, excerptPos);
					// 22 is the length of "</ac:structured-macro>", so the cut ends just after the
					// first closing tag that follows the excerpt start.
					body = body.substring(excerptPos, endExcerptPos+22);
					
					// If a macro is nested inside the excerpt, the first closing tag belongs to
					// the inner macro, and the cut then holds more openings than closings.
					// Example: an excerpt wrapping one inner macro gives 2 openings and 1 closing.
					int startNBMacro = getOccurenceOfSubString(startStructuredMacro, body);
					int endNBMacro = getOccurenceOfSubString(endStructuredMacro, body);
					
					/**
					 * If different nb of cloture than ouverture of a macro than extract more content
					 */
					int endExcerptPos2 = 0;
					if(startNBMacro != endNBMacro)
						{
						// Searching from endExcerptPos+5 skips the closing tag already used and
						// finds the next one, extending the cut to it from the original text; the
						// counts are then compared again.
						endExcerptPos2 = bodyInit.indexOf(endStructuredMacro, endExcerptPos+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos2+22);
						}
					
					startNBMacro = getOccurenceOfSubString(startStructuredMacro, body);
					endNBMacro = getOccurenceOfSubString(endStructuredMacro, body);
					
					if(startNBMacro != endNBMacro)
						{
						// A second extension takes one more closing tag, so the cut grows by at
						// most two extra closing tags; nesting deeper than that is not extended
						// further.
						int endExcerptPos3 = bodyInit.indexOf(endStructuredMacro, endExcerptPos2+5);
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
				// Bodies of 700 characters or fewer are kept whole. Longer ones are cut to their
				// first <p> element, and a long body without <p> is kept whole, without the link.
				if(body.length() > 700)
					{
					int paragraphPos = body.indexOf("<p>");
					if(paragraphPos >= 0)
						{
						int endparagraphPos = body.indexOf("</p>", paragraphPos);
						// +4 is the length of "</p>", so the cut includes the closing tag.
						body = body.substring(paragraphPos, endparagraphPos+4);
						body = body +
								"<ac:link><ac:plain-text-link-body><![CDATA[--> " + i18nResolver.getText("show-more") + "]]></ac:plain-text-link-body></ac:link>";				
						}
					}
				}
			else
				{
				// Any other non-null value lands here: the excerpt cut when the page has an
				// excerpt macro, and otherwise the same first-paragraph rule as the "first" mode.
				if(excerptPos >= 0)
					{
					/**
					 * Get excerpt content of the page and check if there are nested macros
					 */
					int endExcerptPos = body.indexOf("</ac:structured-macro>", excerptPos);
					body = body.substring(excerptPos, endExcerptPos+22);
		
					int startNBMacro = getOccurenceOfSubString(startStructuredMacro, body);
					int endNBMacro = getOccurenceOfSubString(endStructuredMacro, body);
					
					/**
					 * If different nb of cloture than ouverture of a macro than extract more content
					 */
					int endExcerptPos2 = 0;
					if(startNBMacro != endNBMacro)
						{
						endExcerptPos2 = bodyInit.indexOf(endStructuredMacro, endExcerptPos+5);
						body =  bodyInit.substring(excerptPos, endExcerptPos2+22);
						}
					
					startNBMacro = getOccurenceOfSubString(startStructuredMacro, body);
					endNBMacro = getOccurenceOfSubString(endStructuredMacro, body);
					
					if(startNBMacro != endNBMacro)
						{
						int endExcerptPos3 = bodyInit.indexOf(endStructuredMacro, endExcerptPos2+5);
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
						if(paragraphPos >= 0)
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
	
	
     /**
      * Turns rows into display beans for the listing methods. Null slots left by in-memory paging
      * are skipped, as are terms whose page is missing, trashed or not viewable by the current
      * user, so the result can be shorter than the input. Definition HTML is built only when the
      * limit-content setting is set and is not "title"; otherwise the definition is the empty
      * string. Each kept term costs several lookups: page, labels, language, domain, each
      * secondary domain, status and space.
      */
     private static List<TermFullDisplayBean> buildTermEntities(GTerm[] termsEntities, ActiveObjects ao, TermConfigBean configBean, I18nResolver i18nResolver) {
    	// The managers are fetched from the Spring container on each call, since the class has no
    	// fields to hold them.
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
 					
 					// The excerpt is cut after the macro names are rewritten, so the rewritten
 					// names are what may remain inside the cut.
 					body = buildExcerptContent(limitTermContent, body, i18nResolver);

 					// The storage-format cut is rendered in the context of the term's own page.
 					html = VelocityHelper.convertStorageToView(body, page);
 					}

 				GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
 				GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());
 				LinkedHashSet<String> labels = new LinkedHashSet<String>();
 				List<String> excludeLabels = new ArrayList<String>();
 				// Every label of the page except "glossary-term" is listed, in the order the page
 				// returns them, with repeats dropped by the LinkedHashSet.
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
 					// Columns that are null stay null in the bean rather than becoming empty sets.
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
 				// The same "//" cut as in createTerm is applied here, because updateTermName
 				// stores a new name exactly as given, "//" included.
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
 					List<String> domainIds = Arrays.asList(listDomainsIds);
 					domainIds.replaceAll(String::trim);
 					for(String domainIdAsString : domainIds)
 					{
 						// Each secondary id must parse as a long once trimmed; an entry that is
 						// not numeric throws NumberFormatException and fails the whole listing.
 						domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIdAsString.trim()));
 						secondaryDomains.add(domainBean);
 					}
 				}
 				StatusBean statusBean = StatusStore.getStatus(ao, term.getStatusId());
 				// The term's space key must resolve to a space, because its name is read directly
 				// from the result of getSpace.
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

    /**
     * Cut-down builder for trashed rows. It keeps terms whose page still exists even if that page
     * is in the trash, does not check view permission, and fills in no definition, labels,
     * synonyms, forms or translations.
     */
    private static List<TermFullDisplayBean> buildTermEntitiesForTrash(GTerm[] termsEntities, ActiveObjects ao)
    {
        PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
        SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
        List<TermFullDisplayBean> result = new ArrayList<>();
        for (GTerm term : termsEntities)
        {
            if (term != null)
            {
                Page page = pageManager.getPage(term.getPageId());
                if (page != null)
                {
                    GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
                    GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());
                    String creator = null;
                    if (page.getCreator() != null)
                        creator = page.getCreator().getName();
                    String termName = term.getName();
                    if (termName.contains("//"))
                    {
                        int langIndex = termName.indexOf("//");
                        termName = termName.substring(0, langIndex).trim();
                    }
                    List<GlossaryDomainBean> secondaryDomains = null;
                    if (term.getSecDomainsIds() != null)
                    {
                        secondaryDomains = new ArrayList<>();
                        List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                        listDomainsIds.replaceAll(String::trim);
                        for (String domainIdAsString : listDomainsIds)
                        {
                            GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIdAsString.trim()));
                            secondaryDomains.add(domainBean);
                        }
                    }
                    // The status is resolved by its id, as in the other builders.
                    StatusBean statusBean = StatusStore.getStatus(ao, term.getStatusId());
                    result.add(new TermFullDisplayBean(
                            termName,
                            term.getPageId(),
                            term.getSpaceKey(),
                            spaceManager.getSpace(term.getSpaceKey()).getName(),
                            language.getName(),
                            domain,
                            statusBean,
                            creator,
                            secondaryDomains
                    ));
                }
            }
        }


        return result;
    }

    /**
     * Returns every active term sorted by NAME together with its full page body. addXMLMarkup
     * chooses between the storage body with markup and the plain-text body. The displayed name is
     * the page title rather than the stored term name, and no view-permission check is made here.
     */
    public static List<TermFullDisplayBean> getAllTerms(ActiveObjects ao, PageManager pageManager, boolean addXMLMarkup)
    {
        SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
        GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("ACTIVE = ? ", true).order("NAME"));
        List<TermFullDisplayBean> result = new ArrayList<>();
        for (GTerm term : termsEntities)
        {
            Page page = pageManager.getPage(term.getPageId());
            // Only a missing or trashed page drops the term; there is no permission filter in this
            // method.
            if (page != null && !page.isDeleted())
            {

                String body;
                if (addXMLMarkup)
                    body = page.getBodyAsString();
                else
                    body = page.getBodyAsStringWithoutMarkup();
                GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
                GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());
                LinkedHashSet<String> labels = new LinkedHashSet<>();
                List<String> excludeLabels = new ArrayList<>();
                excludeLabels.add("glossary-term");
                for (Label label : page.getLabels())
                {
                    if (!excludeLabels.contains(label.getName()))
                        labels.add(label.getName());
                }

                LinkedHashSet<String> synonyms = null;
                if (term.getSynonyms() != null)
                    synonyms = new LinkedHashSet<>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSynonyms())));

                LinkedHashSet<String> abbreviations = null;
                if (term.getAbbreviations() != null)
                    abbreviations = new LinkedHashSet<>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getAbbreviations())));

                LinkedHashSet<String> forms = null;
                if (term.getForms() != null)
                    forms = new LinkedHashSet<>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getForms())));

                LinkedHashSet<String> translations = null;
                if (term.getTranslations() != null)
                    translations = new LinkedHashSet<>(Arrays.asList(StringUtils.splitCommaSeparatedString(term.getTranslations())));

                List<GlossaryDomainBean> secondaryDomains = null;
                if (term.getSecDomainsIds() != null)
                {
                    secondaryDomains = new ArrayList<>();
                    List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                    listDomainsIds.replaceAll(String::trim);
                    for (String domainIdAsString : listDomainsIds)
                    {
                        GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIdAsString));
                        secondaryDomains.add(domainBean);
                    }
                }


                StatusBean statusBean = StatusStore.getStatus(ao, term.getStatusId());
                result.add(new TermFullDisplayBean(
                        page.getDisplayTitle(),
                        body,
                        Long.valueOf(term.getPageId()),
                        term.getSpaceKey(),
                        spaceManager.getSpace(term.getSpaceKey()).getName(),
                        language.getName(),
                        domain,
                        statusBean,
                        page.getCreatorName(),
                        synonyms,
                        abbreviations,
                        forms,
                        translations,
                        labels,
                        secondaryDomains,
                        term.getOwnerName(),
                        term.getSourceId()

                ));
            }
        }
        return result;
    }

    /**
     * Looks up active terms globally by exact name first, then by synonym, abbreviation and form.
     */
    public static Collection<TermBeanObject> findTerm(ActiveObjects ao, String termQuery, String limitTermContent, DatabaseType databaseType, I18nResolver i18nResolver)
    {
        // Exact, case-insensitive name matches take priority: when any exist, the synonym,
        // abbreviation and form searches are skipped and only those terms are built as
        // definitions.
        ArrayList<GTerm> termsEntities = findOriginalTermQuery(ao, termQuery, databaseType);
        List<TermBeanObject> result = new ArrayList<>();
        if (termsEntities.size() == 0)
        {
            GTerm[] termsEntitiesSynonyms;
            // The seven LIKE patterns approximate "the query is one entry of a comma-separated
            // list": the whole value, the first entry ("q,%"), a middle entry ("%, q,%"), after a
            // comma with no space ("%,q%"), and a word with spaces before or after it. LOWER on
            // both sides makes the match case-insensitive.
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesAbbreviations;
            // The same seven patterns as the synonym search, on the abbreviations column.
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesForms;
            // The same seven patterns again, on the forms column.
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("ACTIVE = ? AND (LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?))"
                        , true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            //DOUBLE CHECK RESULTS
            termsEntitiesSynonyms = verifyResultsForSyns(termsEntitiesSynonyms, termQuery);
            // LIKE also hits partial entries: query "au" matches "car,auto" through "%,au%". The
            // verify methods keep a term only when one trimmed entry equals the query, ignoring
            // case, which drops that hit.
            termsEntitiesAbbreviations = verifyResultsForAbbrs(termsEntitiesAbbreviations, termQuery);
            termsEntitiesForms = verifyResultsForForms(termsEntitiesForms, termQuery);

            //ADD CHILD TARGET
            for (GTerm gTerm : termsEntitiesSynonyms)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            // As in the synonym loop, each matching term is fetched again by its own name and
            // queued in termsEntities for the definition pass.
            for (GTerm gTerm : termsEntitiesAbbreviations)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            for (GTerm gTerm : termsEntitiesForms)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            //FILL LIST CONTENT FOR BUILD
            buildTermDefinition(termsEntitiesSynonyms, "synonym", result, ao, limitTermContent, i18nResolver);
            // Each category is built with its own action type, so the caller can tell how a term
            // was reached.
            buildTermDefinition(termsEntitiesAbbreviations, "abbreviation", result, ao, limitTermContent, i18nResolver);
            buildTermDefinition(termsEntitiesForms, "grammar", result, ao, limitTermContent, i18nResolver);
        }

        // Definitions are built last. removeDuplicatedTerm keeps the first bean for each page id,
        // so a term reached through a synonym keeps its "synonym" entry rather than the
        // "definition" one built here for the same page.
        buildTermDefinition(termsEntities.toArray(new GTerm[termsEntities.size()]), "definition", result, ao, limitTermContent, i18nResolver);

        // The result comes back ordered by page id, because the dedup set sorts on it.
        return removeDuplicatedTerm(result);
    }

    /**
     * Same flow as findTerm, but every query is limited to one space key.
     */
    public static Collection<TermBeanObject> findTermBySpaceKey(ActiveObjects ao, String termQuery, String spaceKey, String limitTermContent, DatabaseType databaseType, I18nResolver i18nResolver)
    {
        // Every query in this method binds spaceKey first, the re-lookups by name included, so
        // matches in other spaces are never added.
        ArrayList<GTerm> termsEntities = findOriginalTermQueryBySpaceKey(ao, termQuery, spaceKey, databaseType);
        List<TermBeanObject> result = new ArrayList<>();

        if (termsEntities.size() == 0)
        {
            GTerm[] termsEntitiesSynonyms;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesAbbreviations;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesForms;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            //DOUBLE CHECK RESULTS
            termsEntitiesSynonyms = verifyResultsForSyns(termsEntitiesSynonyms, termQuery);
            termsEntitiesAbbreviations = verifyResultsForAbbrs(termsEntitiesAbbreviations, termQuery);
            termsEntitiesForms = verifyResultsForForms(termsEntitiesForms, termQuery);

            //ADD CHILD TARGET
            for (GTerm gTerm : termsEntitiesSynonyms)
                termsEntities.addAll(findOriginalTermQueryBySpaceKey(ao, gTerm.getName(), spaceKey, databaseType));

            for (GTerm gTerm : termsEntitiesAbbreviations)
                termsEntities.addAll(findOriginalTermQueryBySpaceKey(ao, gTerm.getName(), spaceKey, databaseType));

            for (GTerm gTerm : termsEntitiesForms)
                termsEntities.addAll(findOriginalTermQueryBySpaceKey(ao, gTerm.getName(), spaceKey, databaseType));

            //FILL LIST CONTENT FOR BUILD
            buildTermDefinition(termsEntitiesSynonyms, "synonym", result, ao, limitTermContent, i18nResolver);
            buildTermDefinition(termsEntitiesAbbreviations, "abbreviation", result, ao, limitTermContent, i18nResolver);
            buildTermDefinition(termsEntitiesForms, "grammar", result, ao, limitTermContent, i18nResolver);
        }

        buildTermDefinition(termsEntities.toArray(new GTerm[termsEntities.size()]), "definition", result, ao, limitTermContent, i18nResolver);

        return removeDuplicatedTerm(result);
    }

    /**
     * Case-insensitive exact match on the whole name over active terms in every space, so a stored
     * "Name // EN" is not found by "Name". The array is copied into a new ArrayList because
     * findTerm appends to the result, which the fixed-size Arrays.asList view would reject.
     */
    private static ArrayList<GTerm> findOriginalTermQuery(ActiveObjects ao, String termQuery, DatabaseType databaseType)
    {
        GTerm[] termsEntities;
        // Column names are left unquoted for MySQL and double-quoted for every other database
        // type; the same split recurs in each raw query in this section.
        if (DatabaseType.MYSQL.equals(databaseType))
            termsEntities = ao.find(GTerm.class, "LOWER(NAME) = LOWER(?) AND ACTIVE = ? ", termQuery, true);
        else
            termsEntities = ao.find(GTerm.class, "LOWER(\"NAME\") = LOWER(?) AND ACTIVE = ? ", termQuery, true);
        return new ArrayList<>(Arrays.asList(termsEntities));
    }

    /**
     * Returns active terms in the given space whose name equals the query, ignoring case.
     */
    private static ArrayList<GTerm> findOriginalTermQueryBySpaceKey(ActiveObjects ao, String termQuery, String spaceKey,  DatabaseType databaseType) {
        GTerm[] termsEntities;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            termsEntities = ao.find(GTerm.class, "SPACE_KEY = ? AND LOWER(NAME) = LOWER(?) AND ACTIVE = ? " , spaceKey, termQuery, true) ;
        }
        else{
            termsEntities = ao.find(GTerm.class, "SPACE_KEY = ? AND LOWER(\"NAME\") = LOWER(?) AND ACTIVE = ? " , spaceKey, termQuery, true) ;
        }

        return new ArrayList<GTerm>(Arrays.asList(termsEntities));
    }

    /**
     * Keeps each term whose synonym list holds an entry equal to the query, ignoring case and
     * surrounding spaces. A term is added once per equal entry, so a list naming the query twice
     * adds the term twice; the later dedup by page id absorbs that. An empty input is returned as
     * is.
     */
    private static GTerm[] verifyResultsForSyns(GTerm[] termsEntities, String query)
    {
        int count = 0;
        List<GTerm> termsEntitiesChecked;

        if(termsEntities.length > 0)
        {
            termsEntitiesChecked = new ArrayList<>();
            for(GTerm gTerm : termsEntities)
            {
                List<String> termsFromField = Arrays.asList(StringUtils.splitCommaSeparatedString(gTerm.getSynonyms()));
                termsFromField.replaceAll(String::trim);
                for(String field : termsFromField)
                {
                    if(field.equalsIgnoreCase(query))
                    {
                        termsEntitiesChecked.add(gTerm);
                        count++;
                    }
                }
            }
            // count tracks the list size, so the array is sized exactly.
            return termsEntitiesChecked.toArray(new GTerm[count]);
        }
        else
        {
            return termsEntities;
        }

    }

    /**
     * Same check as verifyResultsForSyns, applied to the abbreviations column.
     */
    private static GTerm[] verifyResultsForAbbrs(GTerm[] termsEntities, String query)
    {
        int count = 0;
        List<GTerm> termsEntitiesChecked;

        if(termsEntities.length > 0)
        {
            termsEntitiesChecked = new ArrayList<>();
            for(GTerm gTerm : termsEntities)
            {
                List<String> termsFromField = Arrays.asList(StringUtils.splitCommaSeparatedString(gTerm.getAbbreviations()));
                termsFromField.replaceAll(String::trim);
                for(String field : termsFromField)
                {
                    if(field.equalsIgnoreCase(query))
                    {
                        termsEntitiesChecked.add(gTerm);
                        count++;
                    }
                }
            }
            return termsEntitiesChecked.toArray(new GTerm[count]);
        }
        else
        {
            return termsEntities;
        }

    }

    /**
     * Same check as verifyResultsForSyns, applied to the forms column.
     */
    private static GTerm[] verifyResultsForForms(GTerm[] termsEntities, String query)
    {
        int count = 0;
        List<GTerm> termsEntitiesChecked;

        if(termsEntities.length > 0)
        {
            termsEntitiesChecked = new ArrayList<>();
            for(GTerm gTerm : termsEntities)
            {
                List<String> termsFromField = Arrays.asList(StringUtils.splitCommaSeparatedString(gTerm.getForms()));
                termsFromField.replaceAll(String::trim);
                for(String field : termsFromField)
                {
                    if(field.equalsIgnoreCase(query))
                    {
                        termsEntitiesChecked.add(gTerm);
                        count++;
                    }
                }
            }
            return termsEntitiesChecked.toArray(new GTerm[count]);
        }
        else
        {
            return termsEntities;
        }
    }

    /**
     * Matches the bare query against the synonyms column with six LIKE patterns: the whole value,
     * a word with spaces on both sides, a word at the end after a space, a word at the start
     * before a space, the first entry before a comma, and a middle entry after ", ". The hits are
     * not re-checked in Java and go straight to buildTermEntitiesWithoutDefinition.
     */
    private static List<TermFullDisplayBean> findTermsBySynonyms(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntitiesSynonyms;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?)", "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        else{
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesSynonyms = ao.find(GTerm.class, Query.select().where("LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?)", "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        return buildTermEntitiesWithoutDefinition(termsEntitiesSynonyms, ao);
    }

    /**
     * Same six patterns as findTermsBySynonyms, applied to the abbreviations column.
     */
    private static List<TermFullDisplayBean> findTermsByAbbreviations(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntitiesAbbreviations;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?)","% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        else{
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesAbbreviations = ao.find(GTerm.class, Query.select().where("LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?)","% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        return buildTermEntitiesWithoutDefinition(termsEntitiesAbbreviations, ao);
    }

    /**
     * Same six patterns as findTermsBySynonyms, applied to the forms column.
     */
    private static List<TermFullDisplayBean> findTermsByForms(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntitiesForms;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?)","% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        else{
            if (spaceKey != null && !spaceKey.equals("null")) {
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND (LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?))",  spaceKey, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            } else {
                termsEntitiesForms = ao.find(GTerm.class, Query.select().where("LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?)","% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery +",%" , "%, " + termQuery + ",%"));
            }
        }
        return buildTermEntitiesWithoutDefinition(termsEntitiesForms, ao);
    }

    // Function to fetch terms by name, abbreviation, form or synonym
    public static List<TermFullDisplayBean> globalSearchTerms(ActiveObjects ao, String termQuery, String spaceKey, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {

        // The name search gets the query wrapped in % so it matches anywhere in the name, and it
        // is capped at 12 rows. The synonym, abbreviation and form searches get the bare query,
        // build their own patterns and have no cap.
        List<TermFullDisplayBean> results = new ArrayList<>();

        // Find terms by name
        results.addAll(findTermsByName(ao, spaceKey, "%" + termQuery + "%", tenantAwareDataSourceProvider, tenant));

        // Find terms by synonyms
        results.addAll(findTermsBySynonyms(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // Find terms by abbreviations
        results.addAll(findTermsByAbbreviations(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // Find terms by forms
        results.addAll(findTermsByForms(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // Results are merged in the order name, synonyms, abbreviations, forms.
        // removeDuplicatedTerms keeps the first bean for each page id and returns them sorted by
        // page id, so a term found in several ways appears once.
        return removeDuplicatedTerms(results);
    }

    /**
     * termQuery is used as the LIKE pattern exactly as given, so any % or _ in it acts as a
     * wildcard. At most 12 active rows are returned, in database order, since no order clause is
     * set.
     */
    public static List<TermFullDisplayBean> findTermsByName(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntities;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if(spaceKey!=null && !spaceKey.equals("null"))
            {
                termsEntities = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND LOWER(NAME) LIKE LOWER(?) AND ACTIVE = ? ", spaceKey, termQuery, true).limit(12));
            }
            else{
                termsEntities = ao.find(GTerm.class, Query.select().where("LOWER(NAME) LIKE LOWER(?) AND ACTIVE = ? ", termQuery, true).limit(12));
            }
        }
        else{
            if(spaceKey!=null && !spaceKey.equals("null"))
            {
                termsEntities = ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND LOWER(\"NAME\") LIKE LOWER(?) AND ACTIVE = ? ", spaceKey, termQuery, true).limit(12));
            }
            else{
                termsEntities = ao.find(GTerm.class, Query.select().where("LOWER(\"NAME\") LIKE LOWER(?) AND ACTIVE = ? ", termQuery, true).limit(12));
            }
        }
        return buildTermEntitiesWithoutDefinition(termsEntities, ao);
    }

    /**
     * Light display beans for search results: the name cut at "//", language, domain, secondary
     * domains, status, the creator name from the term row, owner and source, with no page body.
     * Terms whose page is trashed or not viewable by the current user are left out. The page must
     * exist, because isDeleted is called on it directly.
     */
    private static List<TermFullDisplayBean> buildTermEntitiesWithoutDefinition(GTerm[] termsEntities, ActiveObjects ao)
    {
        // Getting confluence managers
        PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
        PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
        SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
        List<TermFullDisplayBean> result = new ArrayList<>();
        for (GTerm term : termsEntities) {
            Page page = pageManager.getPage(term.getPageId());
            if(!page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page))
            {
                GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, term.getLanguageId());
                GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, term.getDomainId());
                String termName = term.getName();
                if(termName.contains("//")) {
                    // take only the first name in case of more than one term
                    int langIndex = termName.indexOf("//");
                    termName = termName.substring(0, langIndex).trim();
                }
                List<GlossaryDomainBean> secondaryDomains = null;
                if(term.getSecDomainsIds()!=null)
                {
                    secondaryDomains = new ArrayList<>();
                    List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                    listDomainsIds.replaceAll(String::trim);
                    for(String domainIdAsString : listDomainsIds)
                    {
                        GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIdAsString));
                        secondaryDomains.add(domainBean);
                    }
                }
                StatusBean status = StatusStore.getStatus(ao, term.getStatusId());
                result.add(new TermFullDisplayBean(termName, term.getPageId(), term.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(), language.getName(), domain, status, term.getCreatorName(), secondaryDomains, term.getOwnerName(), term.getSourceId()));
            }
        }
        return result;
    }

    /**
     * The TreeSet compares page ids only, so two beans for one page count as one and the first one
     * added wins. Iteration then yields the beans sorted by page id, not in input order. Example:
     * page ids 30, 10, 30 give 10 and 30, keeping the first 30.
     */
    private static List<TermBeanObject> removeDuplicatedTerm(List<TermBeanObject> result)
    {
        // Remove duplicated terms
        Set<TermBeanObject> set = new TreeSet(new Comparator<TermBeanObject>() {
            @Override
            public int compare(TermBeanObject o1, TermBeanObject o2) {
                return o1.getPageId().compareTo(o2.getPageId());
            }
        });
        set.addAll(result);
        List<TermBeanObject> noDupRes = new ArrayList<>();
        noDupRes.addAll(set);
        return noDupRes;
    }
    /**
     * Same page-id dedup as removeDuplicatedTerm, applied to display beans.
     */
    private static List<TermFullDisplayBean> removeDuplicatedTerms(List<TermFullDisplayBean> results)
    {
        // Remove duplicated terms
        Set<TermFullDisplayBean> set = new TreeSet(new Comparator<TermFullDisplayBean>() {
            @Override
            public int compare(TermFullDisplayBean o1, TermFullDisplayBean o2) {
                return o1.getPageId().compareTo(o2.getPageId());
            }
        });
        set.addAll(results);
        List<TermFullDisplayBean> noDupRes = new ArrayList<>();
        noDupRes.addAll(set);
        return noDupRes;
    }

	/**
	 * Appends one TermBeanObject per row to result, tagged with actionType. Pages the user cannot
	 * view, or that are in the trash, get a fixed permission message as their body. Translations
	 * listed on the term are resolved into beans keyed by language name. A row whose page title
	 * contains "//" is not added as its own entry when result already holds one; it goes into the
	 * translations map of the first bean instead.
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

			// The permission check runs before isDeleted; only viewable, live bodies get the
			// macro-name rewrite and the excerpt rules of buildExcerptContent.
			if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)
					&& !page.isDeleted()) {

				body = page.getBodyAsString();
				body = body.replaceAll("glossary-term-info", "glossary-hidden-macro");
				body = body.replaceAll("glossary-term-translations", "glossary-hidden-macro");
				body = buildExcerptContent(limitTermContent, body,i18nResolver);
			} else {
				body = "The term exists, but you do not have permission to view it. Please, contact your Confluence administrator.";
			}

			// find translations

			LinkedHashMap<String, TermBeanObject> translationsTerm = new LinkedHashMap<String, TermBeanObject>();

			// Translations are page ids separated by commas; empty entries are skipped, and every
			// other entry must parse as a long.
			if (term.getTranslations() != null && term.getTranslations() != "") {
				String[] translations = StringUtils.splitCommaSeparatedString(term.getTranslations());
				for (String pageId : translations) {

					if (!pageId.isEmpty()) {

						long termTranslationPageId = Long.valueOf(pageId);

						// getTermByPageId finds the translation's term whatever its ACTIVE flag,
						// so a trashed translation is still listed here.
						TermBeanObject termTranslation = getTermByPageId(ao, termTranslationPageId);

						// Translations whose page has no term, and those in the term's own language,
						// are skipped. The map is keyed by language name, so two translations with
						// the same language keep only the later one.
						if (termTranslation != null && !termTranslation.getLanguage().equals(language.getName())){

							Page pageTranslation = pageManager.getPage(termTranslationPageId);

							// The domain is fetched again by the id carried in the translation
							// bean.
							GlossaryDomainBean domainTranslation = GlossaryDomainStore.getDomain(ao,
									termTranslation.getDomain().getId().intValue());
							String bodyTranslation;

							// The translation body is not cut by buildExcerptContent, unlike the
							// term's own body, so the full translation page is rendered.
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

			// Rendering happens even for the permission message, which convertStorageToView
			// receives as storage text for the term's page.
			HtmlFragment html = VelocityHelper.convertStorageToView(body, page);

			List<GlossaryDomainBean> secondaryDomains = null;
			if (term.getSecDomainsIds() != null) {
				secondaryDomains = new ArrayList<GlossaryDomainBean>();
				List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term
						.getSecDomainsIds()));

				listDomainsIds.replaceAll(String::trim);

				for (String domainIdAsString : listDomainsIds) {

					GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao,
							Long.valueOf(domainIdAsString));
					secondaryDomains.add(domainBean);
				}
			}
			String termName=term.getName();

			// Example: when result already holds a bean and this row's page title is "Nuage //
			// FR", the row is put, under its language name, into the map returned by the first
			// bean's getTranslationsTerms, and result keeps its size. When result is empty, the
			// row becomes a normal entry.
			if (page.getDisplayTitle().contains("//") && result.size() > 0) {
				LinkedHashMap<String, TermBeanObject> mainTranslations = result.get(0).getTranslationsTerms();
				mainTranslations.put(language.getName(), new TermBeanObject(termName, html, Long.valueOf(term.getPageId()), term
						.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(), language.getName(),
						domain, term.getStatusId(),term.getSynonyms(), term.getAbbreviations(), secondaryDomains));

			} else {

				// This bean carries a resolved StatusBean, while the translation beans built above
				// carry the raw status id.
				TermBeanObject termBeanObject = new TermBeanObject(term.getId().intValue(), termName, html,
						Long.valueOf(term.getPageId()), term.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(),
						language.getName(), domain, StatusStore.getStatus(ao, Long.valueOf(term.getStatusId())),
						term.getSynonyms(), term.getAbbreviations(), term.getForms(), translationsTerm,
						term.getCreatorName(),term.getCreationDate(), actionType, secondaryDomains);

				result.add(termBeanObject);

			}

		}

	}

	/**
	 * True when inputStr contains any entry of items as a substring. The parallel stream splits
	 * the scan over items, and anyMatch stops at the first hit.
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

		// The space's own configuration picks the source spaces: when it holds a comma-separated
		// list, the active terms of each listed space are gathered; otherwise the active terms of
		// every space are used.
		TermConfigBean spaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, spaceKey);

		List<GTerm> termsResult = new ArrayList<>();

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


		// Any string containing one of these characters goes to the second list rather than the
		// main or third one.
		String[] items = { "(", "[", "{", "é", "à", "Â", "Ê", "Î", "Ô", "Û", "Ä", "Ë", "Ï", "Ö", "Ü", "À", "Ç", "É",
				"È", "Ù", "Б", "Г", "Д", "И", "Й", "Л", "П", "Ф", "Ц", "Ж", "З", "Ч", "Ш", "Щ", "Ы", "Э", "Ю", "Я", "Ъ",
				"б", "г", "д", "и", "й", "л", "п", "ф", "ц", "ж", "з", "ч", "ш", "щ", "ы", "э", "ю", "я", "ъ" };

		Set<String> resultForSpecialCharacters = new HashSet<>();

		// Excluded terms come from the global configuration, not the space's configuration; a
		// missing configuration or value leaves every term allowed.
		TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");

		String wHExcludedTerms = null;
		if (configBean != null && configBean.getExcludedTerms() != null) {
			wHExcludedTerms = configBean.getExcludedTerms();
		}
		
		for (GTerm term : termsResult) {
			
			String termName = term.getName();
			
			if (termName.contains("//")) {
				int langIndex = termName.indexOf("//");
				termName = termName.substring(0, langIndex).trim();
			}

			// Term names are only checked against the exclusion list; unlike synonyms,
			// abbreviations and forms, they have no minimum length.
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
					// Entries of a single character are dropped: "a, BC" keeps only "BC".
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
							// Abbreviations without the listed characters go to the third list
							// rather than the main one, which keeps them apart from names,
							// synonyms and forms.
							resultForCaseSensitive.add(abbreviation);
						}
					}
				}

			}

			if (term.getForms() != null && term.getForms() != "") {
				String[] forms = StringUtils.splitCommaSeparatedString(term.getForms());
				for (String form : forms) {
					form = form.trim();
					// The second trim has no further effect, because form was already trimmed on
					// the line above.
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

		// Each set is copied to a list, sorted with ComparatorImpl, and wrapped in a LinkedHashSet
		// so the sorted order survives; the HashSets used while collecting have no order.
		List<String> mainList = new ArrayList<String>(result);

		Collections.sort(mainList, new ComparatorImpl());

		List<String> secondaryList = new ArrayList<String>(resultForSpecialCharacters);

		Collections.sort(secondaryList, new ComparatorImpl());
		
		List<String> thirdList = new ArrayList<String>(resultForCaseSensitive);

		Collections.sort(thirdList, new ComparatorImpl());

		return new ListTermsHighlight(new LinkedHashSet<String>(mainList), new LinkedHashSet<String>(secondaryList), new LinkedHashSet<String>(thirdList));

	}

	/**
	 * Returns false when the term equals an excluded entry, ignoring case, comparing entries as
	 * the split returns them. Null or empty exclusion text excludes nothing. Example: exclusions
	 * "API,Cloud" with term "cloud" give false.
	 */
	private static boolean checkIsNotExcludedTerm(String term, String wHExcludedTerms) {
		if (wHExcludedTerms != null && !wHExcludedTerms.isEmpty()) {
			String[] listExcludedTerms = StringUtils.splitCommaSeparatedString(wHExcludedTerms);
			for (String excludedTerm : listExcludedTerms) {
				if (term.equalsIgnoreCase(excludedTerm)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * One highlight entry per domain, in the order getDomains returns them, each carrying its
	 * color and that domain's term strings.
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

	/**
	 * Only DOMAIN_ID is queried, so secondary domains play no part here. Names cut at "//" are
	 * sorted with ComparatorImpl. Synonyms, abbreviations and forms go unsorted into
	 * secondaryTerms in the order found, with no length or exclusion filter.
	 */
	private static HighlightTermsListDomainBean getTermsAsStringForADomain(ActiveObjects ao, long domainId,
			String domainColor) {

		GTerm[] termsEntities = ao.find(GTerm.class, "ACTIVE = ? AND DOMAIN_ID = ?", new Object[] { true, domainId });
		Set<String> result = new HashSet<>();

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

			// Names are compared whole, any "//" suffix included, against the trimmed exclusion
			// list, ignoring case.
			if (!checkTermExistinList(excludes, termName)) {
				result.add(termName);
			}
		}
		return result;
	}

	/**
	 * Splits and trims the exclusion text again for every term name, so the cost grows with the
	 * number of names times the number of excluded entries.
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

			// Exclusion here is by page id, not by name.
			if (!toExcludeTermFromTranslation(excludes, term.getPageId())) {
				result.add(new TermTranslationObject(term.getId().intValue(), termName, term.getPageId()));
			}
		}
		return result;
	}

	/**
	 * Linear scan over the excluded pages; an empty list excludes nothing.
	 */
	private static boolean toExcludeTermFromTranslation(List<Page> excludes, long pageId) {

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

		// Inactive rows count too; with several rows for one page, the first row returned is used.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });

		if (termsEntities.length > 0) {

			GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, termsEntities[0].getLanguageId());
			GlossaryDomainBean domain = GlossaryDomainStore.getDomain(ao, termsEntities[0].getDomainId());

			String secondaryDomainsAsString;
			List<GlossaryDomainBean> secondaryDomains = null;

			secondaryDomainsAsString = termsEntities[0].getSecDomainsIds();

			if (secondaryDomainsAsString != null) {
				secondaryDomains = new ArrayList<GlossaryDomainBean>();
				for (String domainId : StringUtils.splitCommaSeparatedString(secondaryDomainsAsString)) {
					// Each secondary id is trimmed and parsed as a long, so a non-numeric entry
					// throws NumberFormatException.
					secondaryDomains.add(GlossaryDomainStore.getDomain(ao, Long.valueOf(domainId.trim()).longValue()));
				}
			}
			
			String sourceName=null;
			// A source id of 0 means no source and leaves sourceName null; any other id must
			// resolve to a stored source, whose name is read directly.
			if (termsEntities[0].getSourceId()!=0) {
				sourceName = GlossarySourceStore.getSource(ao, termsEntities[0].getSourceId()).getName();}

			return new TermBeanObject(termsEntities[0].getId().intValue(), Long.valueOf(termsEntities[0].getPageId()),
					termsEntities[0].getSpaceKey(), language.getName(), domain, termsEntities[0].getStatusId(),
					termsEntities[0].getSynonyms(), termsEntities[0].getAbbreviations(), termsEntities[0].getForms(),
					secondaryDomains, termsEntities[0].getOwnerName(), sourceName);
		}
		return null;
	}
	
	/**
	 * Returns every row for the page, which lets rebuildIndex detect duplicates.
	 */
	private static GTerm[] getTermByPageIdRaw(ActiveObjects ao, Long pageId){
		return 	ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });
	}
	
	public static TermBeanObject getTermById(ActiveObjects ao, Long id) {

		// Returns raw ids for language, domain and status rather than resolved beans, plus the raw
		// secondary-domain text; null when no row has this id.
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

		// Minimal lookup, used by the label indexing methods to test whether a page is already
		// indexed: the id, stored name and raw translation text of the first row for the page,
		// active or not.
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
	private static TermTranslationObject getActiveTranslationByPageId(ActiveObjects ao, Long pageId) {
		// Only active rows count, so a trashed translation yields null and is left out by
		// getTermTranslationsByPageId.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? AND ACTIVE = ? ",
				new Object[] { pageId, true });

		if (termsEntities.length > 0) {
			GlossaryLanguageBean language = GlossaryLanguageStore.getLanguage(ao, termsEntities[0].getLanguageId());
			// The link is a server-relative path to the page view action; no base URL is added
			// here.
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

		// Matches the stored name exactly through NAME = ?, so any "//" suffix must be included.
		// With several matches the first row wins; the 0 fallback relies on no row having id 0.
		GTerm[] termsEntities = ao.find(GTerm.class, "NAME = ? AND ACTIVE = ? ", new Object[] { name, true });

		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}
		return 0;
	}
	
	public static GTerm getTermByName(ActiveObjects ao, String name) {

		// Same exact match as getTermIdByName, but returns the entity itself, or null.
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

		// Adds the space key to the exact name match of getTermIdByName.
		GTerm[] termsEntities = ao.find(GTerm.class, "NAME = ? AND SPACE_KEY= ? AND ACTIVE = ? ",
				new Object[] { name, spaceKey, true });

		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}
		return 0;
	}

	public static List<TermTranslationObject> getTermTranslationsByPageId(ActiveObjects ao, Long pageId) {

		// Reads the first row for the page, active or not, then resolves each listed translation
		// page id to its active term. Empty entries are skipped, as are translations whose term is
		// missing or trashed.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", new Object[] { pageId });

		List<TermTranslationObject> result = new ArrayList<TermTranslationObject>();

		if (termsEntities.length > 0) {

			String translations = termsEntities[0].getTranslations();

			if (translations != null && translations != "") {

				for (String translationPageId : StringUtils.splitCommaSeparatedString(translations)) {
					if (!translationPageId.isEmpty()) {
						TermTranslationObject termTranslationObject = TermStore
								.getActiveTranslationByPageId(ao, Long.valueOf(translationPageId));

						if (termTranslationObject != null) {
							result.add(termTranslationObject);
						}
					}
				}

			}

		}
		return result;

	}


	/** Get the term id for a page id, 0 if the page is not indexed */
	public static long getTermId(ActiveObjects ao, Long pageId) {
		// Any row for the page counts, active or trashed; updateTermActive and deleteTermByPageId
		// use this to go from page id to term id.
		GTerm[] termsEntities = ao.find(GTerm.class, "PAGE_ID = ? ", pageId);
		if (termsEntities.length > 0) {
			return termsEntities[0].getId().intValue();
		}

		return 0L;
	}

	public static boolean canDeleteLanguage(ActiveObjects ao, Long languageId) {
		// Any row blocks deletion, trashed terms included. Unlike canDeleteStatus there is no
		// limit, so every matching row is loaded.
		GTerm[] termsEntities = ao.find(GTerm.class, "LANGUAGE_ID = ? ", languageId);
		if (termsEntities.length > 0) {
			return false;
		}

		return true;
	}

	public static boolean canDeleteDomain(ActiveObjects ao, Long domainId) {
		// Only the primary DOMAIN_ID is checked here, again across active and trashed rows.
		GTerm[] termsEntities = ao.find(GTerm.class, "DOMAIN_ID = ? ", domainId);
		if (termsEntities.length > 0) {
			return false;
		}

		return true;
	}

	/** Add a translation to Active Objects */
	public static GTerm addTermTranslations(final ActiveObjects ao,
			final Long id, final String translations) {
		// Looks the term up by ID and merges the given comma-separated page ids into its stored
		// set. Example: a term on page 100 holding "200" and given "300, 100" ends up holding 200
		// and 300. The stored order follows HashSet iteration, not insertion order. An unknown id
		// returns null and changes nothing.
		return ao.executeInTransaction(new TransactionCallback<GTerm>() {
			@Override
			public GTerm doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);
				if (term.length > 0) {
					Set<String> trans = new HashSet<String>();
					if (term[0].getTranslations() != null && !term[0].getTranslations().equals("")) {
						trans = Sets.newHashSet(StringUtils.splitCommaSeparatedString(term[0].getTranslations()));				
					}

					for (String t : StringUtils.splitCommaSeparatedString(translations)) {
						// Comma-separated entries are trimmed and parsed as page ids; a
						// non-numeric entry throws NumberFormatException and rolls back the
						// transaction. The term's own page is left out.
						if (Long.valueOf(t.trim()) != term[0].getPageId()) {
							trans.add(t.trim());
						}
					}

					// The whole set is written back as one comma-separated string, replacing the
					// previous value.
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
		// The id argument is matched against PAGE_ID, not ID, so callers pass the term's page id.
		// Existing entries are kept and new ones added, so nothing is removed here; removal goes
		// through deleteTermTranslations.
		return ao.executeInTransaction(new TransactionCallback<GTerm>() {
			@Override
			public GTerm doInTransaction() {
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
		// Appends the given groups to the comma-separated value stored under the glossaryReviewers
		// key in the Bandana context built from that context string. The list is not deduplicated,
		// so adding a group twice stores it twice.
		List<String> oldReviewers = new ArrayList<String>();
		List<String> reviewersToAdd = Arrays.asList(StringUtils.splitCommaSeparatedString(reviewers));
		
		// The stored value is read twice: once for the null check and once for use.
		if (bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers") != null) {
			String glossaryReviewers = (String) bandanaManager.getValue(
					new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
					"glossaryReviewers");
			oldReviewers = new ArrayList<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryReviewers)));
		}

		oldReviewers.addAll(reviewersToAdd);
		bandanaManager.setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers", StringUtils.createCommaSeperatedString(oldReviewers));
		
	}

	/** Delete a glossary reviewer from Bandana settings */
	public static void deleteReviewer (BandanaManager bandanaManager, String group) {
		// Removes every entry exactly equal to group, case-sensitive, then writes the remaining
		// list back; when nothing is stored, the empty list is written.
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
		// The iterator's remove lets entries be dropped while the loop walks the list.
		while (iter.hasNext()){
			String reviewer = iter.next();
			if (reviewer.equals(group)) {
                iter.remove(); 
            }
		}
		
		bandanaManager.setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
				"glossaryReviewers", StringUtils.createCommaSeperatedString(oldReviewers));
	}

	/** Update term status to Active Objects */
	public static void updateTermStatus(final ActiveObjects ao, final long id, final long statusId) {

		// Expects a row with this id; with none, term[0] throws inside the transaction and nothing
		// is saved.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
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
		// Same lookup rule as updateTermStatus: a row with this id must exist, or term[0] throws
		// inside the transaction.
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

		// domainsId holds the primary domain first, then any secondary ones. Example: "5,7,9" sets
		// DOMAIN_ID 5 and stores 7 and 9 as the comma-separated secondary list, while "5" sets
		// DOMAIN_ID 5 and clears the secondary list. A row with this id must exist.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

				term[0].setLanguageId(languageId);

				long domainId;

				//  Update term domain
				if (domainsId.contains(",")) {
					String[] arrayDomains = StringUtils.splitCommaSeparatedString(domainsId);

					// The first entry is parsed with Integer.valueOf and widened to long, so it
					// must be numeric.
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
				
				// Owner and source are written only when the meta configuration under the global
				// key exists and enables them; otherwise those arguments are ignored.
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
				// Overwrites language, primary domain, synonyms, abbreviations, forms and status
				// with the import values; secondary domains, owner, source, name and translations
				// stay as they are.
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
		// Resolves the term through getTermId outside the transaction, then sets ACTIVE after a
		// second lookup inside it; a page without a term is a no-op. Setting false moves the term
		// into the getTrashedTerms listing and out of every ACTIVE-filtered query.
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
		// Renames the term of a page only when the text differs, and recomputes LETTER as the
		// first character in lower case so the letter filters of prepareWhereQuery find it.
		// Example: "Zebra" stores letter "z". newName must not be empty, because substring(0, 1)
		// needs one character.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "PAGE_ID = ? ", pageId);

				if (term.length > 0) {				
					if (!term[0].getName().equals(newName)) {
						//  Update current term page name
						term[0].setName(newName);
						term[0].setLetter(newName.substring(0, 1).toLowerCase());
						term[0].save();
					}
				}

				return null;
			}
		});
	}

	/** Delete a translation from an Active Objects */
	private static GTerm deleteTermTranslations(final ActiveObjects ao,
			final Long pageId, final String translationPageId) {
		// Removes one page id from the term's stored set and saves; the entry must match exactly
		// as split from the stored text. An absent id leaves the set unchanged but still saves,
		// and a page without a term returns null.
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
		// Before the row is removed, its page id is taken out of every term it lists as a
		// translation, so the links on both sides stay in step. Each of those edits makes its own
		// executeInTransaction call inside this one. A row with this id must exist, or term[0]
		// throws.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);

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
		// No-op when getTermId finds no row for the page.
		long termId = getTermId(ao, pageId);
		if (termId != 0) {
			deleteTerm(ao, termId);
		}
	}

	/** Check the index quality by eliminate duplicated (page not exist any more) and active pages */
	public static void rebuildIndex(final ActiveObjects ao, PageManager pageManager) {

		// Get index terms
		GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("ACTIVE = ? ", true));

		// Only active rows are visited. For each: a missing page deletes the term, a trashed page
		// deactivates it, and a live page with several rows loses the second row returned on that
		// visit.
		if (termsEntities.length > 0) {
			// Remove bad indexed data
			for (GTerm gTerm : termsEntities) {
				Page page = pageManager.getPage(gTerm.getPageId());

				// Delete wrong indexed term (page not found)
				if (page == null) {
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
		// Tries three page titles in a fixed order within the space and returns the first page
		// found, or null when none exists.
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
		int startOffset = 0;
		int maxResults = 500;
		List<Searchable> currentResults;
		// Each call asks for maxResults hits from startOffset, and both grow by 500. Paging stops at
		// the first call that does not return exactly 500 hits, so a label with exactly 500 hits
		// makes one extra empty call.
		do {
			currentResults = servletManager.getPageByLabel (label, null, startOffset, maxResults);
			results.addAll(currentResults);
			startOffset = startOffset + 500;
			maxResults = maxResults + 500;
		} while (currentResults.size() == 500);

		// New terms get the first language and the first domain from the stores' lists; both lists
		// must be non-empty, or get(0) throws.
		int languageId = GlossaryLanguageStore.getAllLanguages(ao).get(0).getId();
		int domainId = GlossaryDomainStore.getDomains(ao).get(0).getId();

		// Pages that already have a term row, active or not, are skipped, so a rerun adds only new
		// pages.
		for (Searchable content : results) {
			// Check if term is already index in database
			TermBeanObject termBeanObject = getShortTermByPageId(ao, content.getId());
			// Add new term to database if not already indexed !
			if (termBeanObject == null) {
				// Get term init data
				Page page = pageManager.getPage(content.getId());
				// The status is the first entry of getAllStatus(ao, true), fetched again for each
				// new page.
				StatusBean status = StatusStore.getAllStatus(ao, true).get(0);

				// LETTER is the lower-cased first character of the page title, the same rule
				// updateTermName applies; createTerm then cuts the name at any "//".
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
		int startOffset = 0;
		int maxResults = 500;
		List<Searchable> currentResults;
		// Same label paging as advancedRebuildIndex: the offset and maxResults grow by 500 until a
		// call returns something other than 500 hits.
		do {
			currentResults = servletManager.getPageByLabel (label, null, startOffset, maxResults);
			results.addAll(currentResults);
			startOffset = startOffset + 500;
			maxResults = maxResults + 500;
		} while (currentResults.size() == 500);

		// Every labelled page with a term row, active or trashed, has that term deleted along with
		// its translation links.
		for (Searchable content : results) {
			// Check if term is already indexed in database
			TermBeanObject termBeanObject = getShortTermByPageId(ao, content.getId());
			// Remove term from database if indexed !
			if (termBeanObject != null) {
				deleteTerm(ao, termBeanObject.getId());
			}
		}
	}

	//************************************************		Terms Count Part		*********************************************************

	/** Get statistics terms count per domains */
	public static List<GlossaryDomainBean> countDomainsTerms (ActiveObjects ao, PermissionManager permissionManager, PageManager pageManager) {
		// Counts, for each domain in getSortedDomains order, the active terms whose page exists,
		// is not trashed and is viewable by the current user. With multi-domains on, a term counts
		// for its primary domain and for each secondary domain it lists, so the counts can add up
		// to more than the number of terms.
		List<GTDomain> domains = GlossaryDomainStore.getSortedDomains(ao);
		GlossaryDomainBean bean;
		List<GlossaryDomainBean> domainBean = new ArrayList<GlossaryDomainBean>();

		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

		if (glossaryMultiDomains.equals("true")) {
			for (GTDomain domain : domains) {
				GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("(DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?) AND ACTIVE = ? ", domain.getId(), "%"+domain.getId()+"%", true));
				// Keep only the terms that really list this domain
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
				// Without multi-domains only DOMAIN_ID is matched, so each term counts once.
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
		// Same visibility rule as countDomainsTerms, applied per language in getSortedLanguages
		// order.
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
		// Same visibility rule, per status; each new StatusBean copies the status fields and adds
		// the count.
		List<StatusBean> statuses = StatusStore.getAllStatus(ao);
		List<StatusBean> statusBean = new ArrayList<StatusBean>();

		for (StatusBean status : statuses) {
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
    public static List<GlossaryDomainBean> countDomainsTermsBySpace(final ActiveObjects ao, String spaceKey)
    {

        // Per-space variant that counts rows only: no page is looked up and view permission is not
        // checked. Domains come in ao.find order, unsorted.
        GTDomain[] domains = ao.find(GTDomain.class);
        List<GlossaryDomainBean> domainBean = new ArrayList<GlossaryDomainBean>();

        String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
        if (glossaryMultiDomains.equals("true"))
        {
            // begin - ao search if multiple domains is active

            for (GTDomain domain : domains)
            {


                GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("(DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?) AND ACTIVE = ? AND SPACE_KEY = ? ",
                        domain.getId(), "%" + domain.getId() + "%", true, spaceKey));

                // The LIKE match is narrowed by checkEntitiesResult, and the count is the number
                // of rows kept.
                GTerm[] termsEntitiesVerified = checkEntitiesResult(termsEntities, domain.getId());
                GlossaryDomainBean bean = new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), termsEntitiesVerified.length);
                domainBean.add(bean);



            }
            // end - ao search if multiple domains is active
        }

        else
        {
            for (GTDomain domain : domains)
            {
                // Without multi-domains, a single count query per domain matches the primary
                // DOMAIN_ID within the space.
                int count = ao.count(GTerm.class, "SPACE_KEY = ? AND DOMAIN_ID = ? AND ACTIVE = ? ",new Object[] {spaceKey,domain.getId(),true});

                GlossaryDomainBean bean = new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), count);
                domainBean.add(bean);
            }
        }

        return domainBean;
    }


    public static List<GlossaryLanguageBean> countLanguagesTermsBySpace(final ActiveObjects ao,String spaceKey)
    {

        // Counts active rows per language within the space, with no page lookup or permission
        // check, in ao.find order.
        GTLanguage[] languages = ao.find(GTLanguage.class);
        List<GlossaryLanguageBean> languageBean = new ArrayList<GlossaryLanguageBean>();

        for (GTLanguage language : languages)
        {
            int count = ao.count(GTerm.class, "SPACE_KEY = ? AND LANGUAGE_ID = ? AND ACTIVE = ? ",new Object[] {spaceKey,language.getId(),true});

            GlossaryLanguageBean bean = new GlossaryLanguageBean(language.getId(), language.getName(), count);
            languageBean.add(bean);
        }


        return languageBean;

    }

    public static List<StatusBean> countStatusesTermsBySpace(final ActiveObjects ao, String spaceKey)
    {

        // Counts active rows per status within the space, with no page lookup or permission check,
        // in ao.find order.
        GTStatus[] statuses = ao.find(GTStatus.class);
        List<StatusBean> statusBean = new ArrayList<StatusBean>();

        for (GTStatus status : statuses)
        {

            int count = ao.count(GTerm.class, "SPACE_KEY = ? AND STATUS_ID = ? AND ACTIVE = ? ",new Object[] {spaceKey,status.getId(),true});

            statusBean.add(new StatusBean(status.getId(), status.getName(), status.getDescription(), status.getColor(),count));
        }
        return statusBean;
    }

    /**
     * Splits a comma-separated list of space keys, dropping empty entries and any entry that is a
     * lone comma once trimmed. Kept entries are returned as split, not trimmed. Null or empty
     * input gives an empty list.
     */
    public static List<String> getHighlightSpacesListFromString(String spaceKeys)
    {
        List<String> result = new ArrayList<String>();
        List<String> tempHighlightSpacesList = new ArrayList<String>();

	    if(spaceKeys != null && !spaceKeys.isEmpty())
        {
            tempHighlightSpacesList = Arrays.asList(StringUtils.splitCommaSeparatedString(spaceKeys));
        }
		for (String spaceKey :tempHighlightSpacesList)
        {
            if (!spaceKey.trim().equals(",") && !spaceKey.equals(""))

                result.add(spaceKey);
        }
        return result;

    }
}
