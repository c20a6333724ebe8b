package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.activeobjects.spi.TenantAwareDataSourceProvider;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.tenancy.api.Tenant;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermFullDisplayBean;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.java.ao.Query;

public class TermStore{
    /**
     * Returns active terms in the given space whose name equals the query, ignoring case. No
     * wildcards are added here, so "%" or "_" in the query still act as LIKE wildcards.
     */
    private static ArrayList<GTerm> findOriginalTermQueryBySpaceKey(ActiveObjects ao, String termQuery, String spaceKey,  DatabaseType databaseType) {
        GTerm[] termsEntities;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            // MySQL gets unquoted column names and every other database gets quoted ones, so the
            // same condition must be kept in both forms. The match is an exact, case-insensitive
            // comparison of the whole name, and only active terms are returned.
            termsEntities = ao.find(GTerm.class, "SPACE_KEY = ? AND LOWER(NAME) = LOWER(?) AND ACTIVE = ? " , spaceKey, termQuery, true) ;
        }
        else{
            termsEntities = ao.find(GTerm.class, "SPACE_KEY = ? AND LOWER(\"NAME\") = LOWER(?) AND ACTIVE = ? " , spaceKey, termQuery, true) ;
        }

        return new ArrayList<GTerm>(Arrays.asList(termsEntities));
    }

    /**
     * Keeps only terms with a comma-separated synonym entry that equals the query after trimming,
     * ignoring case. A term is added once per matching entry, so a synonym listed twice adds that
     * term twice. An empty input array is returned as it is.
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
            // count always equals the list size, so the array is filled with no spare slots.
            return termsEntitiesChecked.toArray(new GTerm[count]);
        }
        else
        {
            return termsEntities;
        }

    }

    /**
     * Same filtering as verifyResultsForSyns, applied to the abbreviations field.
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
     * Same filtering as verifyResultsForSyns, applied to the forms field.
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
     * The literal string "null" is treated like a missing space key, and the search then covers
     * all spaces. Unlike the name search, this search has no ACTIVE filter and no row limit.
     */
    private static List<TermFullDisplayBean> findTermsBySynonyms(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntitiesSynonyms;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if (spaceKey != null && !spaceKey.equals("null")) {
                // The six LIKE patterns cover a query as a whole word inside an entry ("% q %"),
                // the last word ("% q", which also catches a last list item after ", "), the first
                // word ("q %"), the whole field ("q"), the first list item ("q,%") and a middle
                // list item ("%, q,%"). For SYNONYMS "car, fast api" and query "api", "% api"
                // matches. Only the space filter differs from the other branch.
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
     * Same matching rules as findTermsBySynonyms, applied to ABBREVIATIONS.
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
     * Same matching rules as findTermsBySynonyms, applied to FORMS.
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

        // The order of the calls matters. The duplicate removal keeps the first bean seen for each
        // page id, so a name match beats a synonym match, which beats an abbreviation match, which
        // beats a form match.
        List<TermFullDisplayBean> results = new ArrayList<>();

        // Find terms by name
        results.addAll(findTermsByName(ao, spaceKey, "%" + termQuery + "%", tenantAwareDataSourceProvider, tenant));

        // Find terms by synonyms
        results.addAll(findTermsBySynonyms(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // Find terms by abbreviations
        results.addAll(findTermsByAbbreviations(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // Find terms by forms
        results.addAll(findTermsByForms(ao, spaceKey, termQuery, tenantAwareDataSourceProvider, tenant));

        // The result is ordered by page id, not by the kind of match or by relevance.
        return removeDuplicatedTerms(results);
    }

    /**
     * Callers supply their own wildcards; globalSearchTerms wraps the query as "%q%". Only active
     * terms are searched, and at most 12 rows are returned before the permission filter runs, so
     * fewer than 12 may come back.
     */
    public static List<TermFullDisplayBean> findTermsByName(ActiveObjects ao, String spaceKey, String termQuery, TenantAwareDataSourceProvider tenantAwareDataSourceProvider, Tenant tenant) {
        DatabaseType databaseType = tenantAwareDataSourceProvider.getDatabaseType(tenant);
        GTerm[] termsEntities;

        if(DatabaseType.MYSQL.equals(databaseType))
        {
            if(spaceKey!=null && !spaceKey.equals("null"))
            {
                // Unquoted NAME is used for MySQL; the other branch quotes the identifier.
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
     * Builds display beans without the definition. Terms on deleted pages, and on pages the
     * current user cannot view, are dropped. The page and space are expected to exist for each
     * term, because their results are used without a null check.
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
                // A name like "Server // Serveur" becomes "Server".
                if(termName.contains("//")) {
                    // take only the first name in case of more than one term
                    int langIndex = termName.indexOf("//");
                    termName = termName.substring(0, langIndex).trim();
                }
                // This stays null, not empty, when the term has no secondary domain ids.
                List<GlossaryDomainBean> listDomainsName = null;
                if(term.getSecDomainsIds()!=null)
                {
                    listDomainsName = new ArrayList<>();
                    List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                    listDomainsIds.replaceAll(String::trim);
                    for(String domainIsAsString : listDomainsIds)
                    {
                        // Each id must be numeric after trimming, otherwise Long.valueOf throws
                        // NumberFormatException and the whole search fails.
                        GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIsAsString));
                        listDomainsName.add(domainBean);
                    }
                }
                StatusBean status = StatusStore.getStatus(ao, term.getStatusId());
                result.add(new TermFullDisplayBean(termName, term.getPageId(), term.getSpaceKey(), spaceManager.getSpace(term.getSpaceKey()).getName(), language.getName(), domain, status, term.getCreatorName(), listDomainsName, term.getOwnerName(), term.getSourceId()));
            }
        }
        return result;
    }

    /**
     * Collapses entries that share a page id. TreeSet keeps the first element added when the
     * comparator returns 0, and the output is sorted by page id ascending.
     */
    private static List<TermBeanObject> removeDuplicatedTerm(List<TermBeanObject> result)
    {
        // Remove duplicated terms
        Set<TermBeanObject> set = new TreeSet(new Comparator<TermBeanObject>() {
            @Override
            public int compare(TermBeanObject o1, TermBeanObject o2) {
                // Page ids are expected to be non-null here, because compareTo is called on them
                // directly.
                return o1.getPageId().compareTo(o2.getPageId());
            }
        });
        set.addAll(result);
        List<TermBeanObject> noDupRes = new ArrayList<>();
        noDupRes.addAll(set);
        return noDupRes;
    }
    /**
     * Same rule as removeDuplicatedTerm. The first bean in the results list for each page id
     * survives, and the output is sorted by page id ascending.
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
}
