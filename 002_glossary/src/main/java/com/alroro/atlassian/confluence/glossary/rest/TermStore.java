package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.dao.TermBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.model.GTerm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

/**
 * A Manager Gateway service dealing with Terms Entities Queries into DB.
 */
public class TermStore {

    public static GTerm createTerm(ActiveObjects ao, final TermBean termBean) {
        final GTerm term = ao.executeInTransaction(new TransactionCallback<GTerm>() {

            @Override
            public GTerm doInTransaction() {
                String termName = termBean.getName();
                // strip a language suffix written after "//"
                if (termName.contains("//")) {
                    int langIndex = termName.indexOf("//");
                    termName = termName.substring(0, langIndex).trim();
                }
                GTerm term = ao.create(GTerm.class,
              new DBParam("NAME", termName),
					new DBParam("SPACE_KEY", termBean.getSpaceKey()),
					new DBParam("PAGE_ID", termBean.getPageId()));
              // Language and domain ids are unboxed without a null check, so a bean missing either
              // throws and the transaction rolls back before save.
              term.setLanguageId(termBean.getLanguageId().intValue());
              term.setDomainId(termBean.getDomainId().intValue());
               term.setStatusId(termBean.getStatusId());

              // Optional text fields are set only when present, leaving the entity defaults
              // otherwise.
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
              // New terms always start active, which places them in the regular listings rather
              // than the trash.
              term.setActive(true);
              
              if (termBean.getSecDomainsIds() != null) {
                    term.setSecDomainsIds(termBean.getSecDomainsIds());
               }

               term.setOwnerName(termBean.getOwnerName());
               // The source id is optional; when null it is left unset.
               if (termBean.getSourceId() != null) {
                   term.setSourceId(termBean.getSourceId().intValue());
               }
               term.save();
               return term;
						}
      });

      return term;
  }

  /**
   * Returns false when at least one term uses the given status, true otherwise.
   *
   * @param statusId The status id to look for.
   */
  public static boolean isStatusUsed(ActiveObjects ao, long statusId) {
    // Despite the name, this returns false when the status is in use; inactive terms count too,
    // unlike canDeletefindTermsByStatus. Two rows are fetched, though only the presence of one
    // matters.
    GTerm[] terms = (GTerm[]) ao.find(GTerm.class, Query.select().where("STATUS_ID = ?", statusId).limit(2));

    if (terms.length > 0) {
      return false;
    }
    return true;
  }

  /**
   * Checks whether the first term found has no status (statusId <= 0).
   */
  public static boolean isStatusIdNA(ActiveObjects ao) {
    // Only the first row returned, in database order, is examined; an empty table yields false.
    GTerm[] terms = (GTerm[]) ao.find(GTerm.class, Query.select().limit(2));

    if (terms.length > 0 && terms[0].getStatusId() <= 0) {
      return true;
    }

    return false;
  }

  public static int countTerms(ActiveObjects ao) {
    return ao.count(GTerm.class);
  }


   public static GTerm[] getAllGTerms(ActiveObjects ao) {
    return (GTerm[]) ao.find(GTerm.class);
  }


public static TermsListBean getTerms(ActiveObjects ao,
      String spaceKey, int startIndex, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    int queryLimit = configBean.getPageNb();
    GTerm[] termsEntities;
    int total;
  if (spaceKey != null && !spaceKey.equals("null")) {
      termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
        .where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
        .order("CREATION_DATE DESC")
        .offset(startIndex)
        .limit(queryLimit));
      total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true));
    } else {
      termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
        .where("ACTIVE = ? ", true)
        .order("CREATION_DATE DESC")
        .offset(startIndex)
        .limit(queryLimit));
      total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
    }
return new TermsListBean(total, buildTermEntities(termsEntities, ao, configBean, i18nResolver));
  }
 
public static TermsListBean getTrashedTerms(ActiveObjects ao, int startIndex) {
    // Trash listing has no limit, so every inactive term from startIndex onward is returned in one
    // call.
    GTerm[] termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
      .where("ACTIVE = ? ", false)
      .order("CREATION_DATE DESC")
      .offset(startIndex));
    int total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", false));

return new TermsListBean(total, buildTermEntitiesForTrash(termsEntities, ao));
  }
 
 public static TermsListBean getTermsbyAlphaOrder(ActiveObjects ao,
      String spaceKey, int startIndex, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    int queryLimit = configBean.getPageNb();
    GTerm[] termsEntities;
    int total;
 if (spaceKey != null && !spaceKey.equals("null")) {
      termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
        .where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
        .order("NAME")
       );
      total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true));
    } else {
      termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
        .where("ACTIVE = ? ", true)
        .order("NAME"));
      total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
    }
// The page is cut in memory after loading every matching row, because the query has no offset or
// limit; copyOfRange pads with nulls when startIndex+queryLimit passes the row count (for example
// 25 rows, start 20, limit 10 gives 5 terms and 5 nulls), and throws when startIndex is greater
// than the row count.
return new TermsListBean(total, buildTermEntities(Arrays.copyOfRange(termsEntities, startIndex, startIndex+queryLimit), ao, configBean, i18nResolver));
  }
 
public static boolean canDeletefindTermsByStatus(ActiveObjects ao, int statusId) {
    // Only active terms block deletion, so a status still referenced by trashed terms is reported
    // as deletable.
    GTerm[] termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
      .where("ACTIVE = ? AND STATUS_ID = ?", true, statusId)
      .offset(0)
      .limit(2));

    if (termsEntities.length > 0) {
      return false;
    }
    return true;
  }
 
 
  public static TermsListBean getTermsByQuery(ActiveObjects ao,
      String spaceKey, int startIndex, int statusId, int domainId,
      int languageId, int maxIndex, I18nResolver i18nResolver) {
    TermConfigBean configBean = TermConfigStore
      .getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    
    final int queryLimit;
    // A maxIndex of zero means no explicit page size, falling back to the global configured page
    // size.
    if (maxIndex != 0) {
      queryLimit = maxIndex;
    } else {
      queryLimit = configBean.getPageNb();
    }
    
    final String sortBy;
    	sortBy = "NAME";
    
    String domainQuery = null;
    String languageQuery = null;
    String statusQuery = null;
    
    // A value of -1 means the filter is not applied; any other value, including 0, is used as a
    // filter.
    if(domainId != -1){
      // The LIKE pattern is "%"+domainId+"%", so domain 3 also matches secondary lists holding 13
      // or 30; checkEntitiesResult trims those false hits when multi-domain is on.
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
    
    // The string "null" is treated like a missing space key, so both select terms across every
    // space.
    if (spaceKey != null && !spaceKey.equals("null")) {
    	// Each branch passes its parameters in the same order as the appended fragments (domain,
    	// language, status); the domain fragment takes two values, the id and the LIKE pattern, so
    	// adding or reordering a filter must keep the argument list aligned.
    	if (domainQuery != null && languageQuery != null && statusQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	            spaceKey, true, domainId, "%"+domainId+"%", languageId, statusId)
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	              spaceKey, true, domainId, "%"+domainId+"%", languageId, statusId));
	     } else if (domainQuery != null && languageQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
		          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery, 
		            spaceKey, true, domainId, "%"+domainId+"%", languageId)
		          .order(sortBy)
		          .offset(startIndex)
		          .limit(queryLimit));
		        total = ao.count(GTerm.class, Query.select()
		            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + languageQuery, 
		            		spaceKey, true, domainId, "%"+domainId+"%", languageId));
	        } else if (domainQuery != null && statusQuery != null) {
		        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + statusQuery, 
			            spaceKey, true, domainId, "%"+domainId+"%", statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery + statusQuery, 
			              spaceKey, true, domainId, "%"+domainId+"%", statusId));
			    } else if (languageQuery != null && statusQuery != null) {
					termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery + statusQuery, 
			            spaceKey, true, languageId, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery + statusQuery, 
			              spaceKey, true, languageId, statusId));
			     } else if (domainQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	          .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery, 
	            spaceKey, true, domainId, "%"+domainId+"%")
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("SPACE_KEY = ? AND ACTIVE = ? " + domainQuery, 
	            		spaceKey, true, domainId, "%"+domainId+"%"));
	      } else if (languageQuery != null) {
					termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery, 
			            spaceKey, true, languageId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + languageQuery, 
			              spaceKey, true, languageId));
	      } else if (statusQuery != null) {
		        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("SPACE_KEY = ? AND ACTIVE = ? " + statusQuery, 
			            spaceKey, true, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("SPACE_KEY = ? AND ACTIVE = ? " + statusQuery, 
			              spaceKey, true, statusId));
	        } else {
	    	 			termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	    					.where("SPACE_KEY = ? AND ACTIVE = ? ", spaceKey, true)
	    					.order(sortBy)
	    					.offset(startIndex)
	    					.limit(queryLimit));
	    	 			total = ao.count(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? ",
	    	 					spaceKey, true));
			 }
    } else {
    	if (domainQuery != null && languageQuery != null && statusQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	          .where("ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	            true, domainId, "%"+domainId+"%", languageId, statusId)
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("ACTIVE = ? " + domainQuery + languageQuery + statusQuery, 
	              true, domainId, "%"+domainId+"%", languageId, statusId));
	     } else if (domainQuery != null && languageQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
		          .where("ACTIVE = ? " + domainQuery + languageQuery, 
		            true, domainId, "%"+domainId+"%", languageId)
		          .order(sortBy)
		          .offset(startIndex)
		          .limit(queryLimit));
		        total = ao.count(GTerm.class, Query.select()
		            .where("ACTIVE = ? " + domainQuery + languageQuery, 
		            		true, domainId, "%"+domainId+"%", languageId));
	        } else if (domainQuery != null && statusQuery != null) {
		        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + domainQuery + statusQuery, 
			            true, domainId, "%"+domainId+"%", statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + domainQuery + statusQuery, 
			              true, domainId, "%"+domainId+"%", statusId));
			    } else if (languageQuery != null && statusQuery != null) {
					termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + languageQuery + statusQuery, 
			            true, languageId, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + languageQuery + statusQuery, 
			              true, languageId, statusId));
			     } else if (domainQuery != null) {
	        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	          .where("ACTIVE = ? " + domainQuery, 
	            true, domainId, "%"+domainId+"%")
	          .order(sortBy)
	          .offset(startIndex)
	          .limit(queryLimit));
	        total = ao.count(GTerm.class, Query.select()
	            .where("ACTIVE = ? " + domainQuery, 
	            		true, domainId, "%"+domainId+"%"));
	      } else if (languageQuery != null) {
					termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + languageQuery, 
			            true, languageId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + languageQuery, 
			              true, languageId));
	      } else if (statusQuery != null) {
		        termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
			          .where("ACTIVE = ? " + statusQuery, 
			            true, statusId)
			          .order(sortBy)
			          .offset(startIndex)
			          .limit(queryLimit));
			        total = ao.count(GTerm.class, Query.select()
			            .where("ACTIVE = ? " + statusQuery, 
			              true, statusId));
	        } else {
	    	 			termsEntities = (GTerm[]) ao.find(GTerm.class, Query.select()
	    					.where("ACTIVE = ? ", true)
	    					.order(sortBy)
	    					.offset(startIndex)
	    					.limit(queryLimit));
	    	 			total = ao.count(GTerm.class, Query.select().where("ACTIVE = ? ", true));
			 }
    }

    // additional check for multi-domain support
    String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

    // Filtering happens after the page was fetched and total counted, so a page can hold fewer
    // terms than queryLimit and total can exceed the number of terms a caller can actually reach.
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
    // The query always starts at offset 0, so only the first page is reachable; spaceKey is not
    // used as a filter.
    TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(
        ao, "WGLOSSARYGLOBAL8CONFIG");
    
		int queryLimit = configBean.getPageNb();
    String sortBy = "CREATION_DATE DESC";
    
    	GTerm[] termsEntities = (GTerm[]) ao.find(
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

    for(int i = 0; i < termsEntities.length; i++){
      gTerm = termsEntities[i];
      
      // no secondary domain or matching primary domain: keep the result
      if(gTerm.getSecDomainsIds() == null || gTerm.getDomainId() == domainId){
        termsEntitiesChecked.add(gTerm);
        count++;
      }else{
        // list of secondary domain
        List<String> domainsIdAsString = Arrays.asList(StringUtils.splitCommaSeparatedString(gTerm.getSecDomainsIds()));
    	domainsIdAsString.replaceAll(String::trim);
       
        // checking if the domain we search is in it
        if(domainsIdAsString.contains(String.valueOf(domainId))){
          termsEntitiesChecked.add(gTerm);
          count++;
        }
      }
    }

    // count equals the list size here, so the array is sized exactly.
    return termsEntitiesChecked.toArray(new GTerm[count]);
  }  
}
