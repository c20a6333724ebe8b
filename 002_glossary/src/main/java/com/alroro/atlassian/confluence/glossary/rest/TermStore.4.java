package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.spring.container.ContainerManager;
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
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import net.java.ao.Query;

public class TermStore
{

    /**
     * Builds display beans for trash listings. Unlike getAllTerms, this does not check ACTIVE or
     * page.isDeleted(), so terms whose pages are trashed are kept. Null array entries and terms
     * whose page no longer exists are skipped.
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
                    // Names may carry a suffix after "//". Only the part before the first "//" is
                    // shown, trimmed, so "Bank // EN" becomes "Bank".
                    if (termName.contains("//"))
                    {
                        int langIndex = termName.indexOf("//");
                        termName = termName.substring(0, langIndex).trim();
                    }
                    List<GlossaryDomainBean> secondaryDomains = null;
                    // A null id string leaves secondaryDomains null rather than empty, so callers
                    // must tell "none stored" apart from an empty list.
                    if (term.getSecDomainsIds() != null)
                    {
                        secondaryDomains = new ArrayList<>();
                        // Each comma-separated entry must parse as a long. A blank or non-numeric
                        // entry makes Long.valueOf throw NumberFormatException and aborts the
                        // whole listing.
                        List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                        listDomainsIds.replaceAll(String::trim);
                        for (String domainIsAsString : listDomainsIds)
                        {
                            GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIsAsString.trim()));
                            secondaryDomains.add(domainBean);
                        }
                    }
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
     * Returns every active term whose page exists and is not deleted, ordered by NAME.
     * addXMLMarkup picks the raw storage body or the plain-text body.
     */
    public static List<TermFullDisplayBean> getAllTerms(ActiveObjects ao, PageManager pageManager, boolean addXMLMarkup)
    {
        SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
        // ORDER BY NAME at the database gives the result order, because the loop appends in find
        // order.
        GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("ACTIVE = ? ", true).order("NAME"));
        List<TermFullDisplayBean> result = new ArrayList<>();
        for (GTerm term : termsEntities)
        {
            Page page = pageManager.getPage(term.getPageId());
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
                // The marker label shared by all glossary pages is left out, so only user-facing
                // labels remain. The LinkedHashSet keeps first-seen order and drops repeated
                // labels.
                excludeLabels.add("glossary-term");
                for (Label label : page.getLabels())
                {
                    if (!excludeLabels.contains(label.getName()))
                        labels.add(label.getName());
                }

                // Each alias field stays null when it is not stored, otherwise it becomes an
                // ordered set without duplicates. Entries are not trimmed here, unlike the domain
                // ids.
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

                List<GlossaryDomainBean> listDomainsName = null;
                if (term.getSecDomainsIds() != null)
                {
                    listDomainsName = new ArrayList<>();
                    List<String> listDomainsIds = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecDomainsIds()));
                    // Trimmed before parsing, because Long.valueOf rejects surrounding spaces, so
                    // "3, 5" would otherwise fail on " 5".
                    listDomainsIds.replaceAll(String::trim);
                    for (String domainIsAsString : listDomainsIds)
                    {
                        GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainIsAsString));
                        listDomainsName.add(domainBean);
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
                        listDomainsName,
                        term.getOwnerName(),
                        term.getSourceId()

                ));
            }
        }
        return result;
    }

    /**
     * Looks up terms globally by exact name first, then by synonym, abbreviation and form. The
     * synonym, abbreviation and form queries here do not filter on ACTIVE, while the exact-name
     * lookups do.
     */
    public static Collection<TermBeanObject> findTerm(ActiveObjects ao, String termQuery, String limitTermContent, DatabaseType databaseType, I18nResolver i18nResolver)
    {
        ArrayList<GTerm> termsEntities = findOriginalTermQuery(ao, termQuery, databaseType);
        List<TermBeanObject> result = new ArrayList<>();
        if (termsEntities.size() == 0)
        {
            GTerm[] termsEntitiesSynonyms;
            // Runs only when no active term has this exact name, case-insensitive. The synonym,
            // abbreviation and form lookups are a fallback, so an exact name match always shadows
            // them.
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesSynonyms = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesSynonyms = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesAbbreviations;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesAbbreviations = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesAbbreviations = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesForms;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesForms = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesForms = (GTerm[]) ao.find(GTerm.class, Query.select().where("LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?)"
                        , "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            //DOUBLE CHECK RESULTS
            termsEntitiesSynonyms = verifyResultsForSyns(termsEntitiesSynonyms, termQuery);
            termsEntitiesAbbreviations = verifyResultsForAbbrs(termsEntitiesAbbreviations, termQuery);
            termsEntitiesForms = verifyResultsForForms(termsEntitiesForms, termQuery);

            //ADD CHILD TARGET
            for (GTerm gTerm : termsEntitiesSynonyms)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            for (GTerm gTerm : termsEntitiesAbbreviations)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            for (GTerm gTerm : termsEntitiesForms)
                termsEntities.addAll(findOriginalTermQuery(ao, gTerm.getName(), databaseType));

            //FILL LIST CONTENT FOR BUILD
            buildTermDefinition(termsEntitiesSynonyms, "synonym", result, ao, limitTermContent, i18nResolver);
            buildTermDefinition(termsEntitiesAbbreviations, "abbreviation", result, ao, limitTermContent, i18nResolver);
            buildTermDefinition(termsEntitiesForms, "grammar", result, ao, limitTermContent, i18nResolver);
        }

        // Runs on both paths: the exact matches when there were any, otherwise the terms reached
        // through aliases. An empty list here adds nothing, and the result may still hold alias
        // entries.
        buildTermDefinition(termsEntities.toArray(new GTerm[termsEntities.size()]), "definition", result, ao, limitTermContent, i18nResolver);

        // The same term can be reached both by name and through several alias fields, so
        // duplicates are removed after all lists are merged.
        return removeDuplicatedTerm(result);
    }

    /**
     * Same flow as findTerm, but every query is limited to one space key. Here the alias queries
     * also require ACTIVE.
     */
    public static Collection<TermBeanObject> findTermBySpaceKey(ActiveObjects ao, String termQuery, String spaceKey, String limitTermContent, DatabaseType databaseType, I18nResolver i18nResolver)
    {
        ArrayList<GTerm> termsEntities = findOriginalTermQueryBySpaceKey(ao, termQuery, spaceKey, databaseType);
        List<TermBeanObject> result = new ArrayList<>();

        if (termsEntities.size() == 0)
        {
            GTerm[] termsEntitiesSynonyms;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesSynonyms = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?) OR LOWER(SYNONYMS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesSynonyms = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?) OR LOWER(\"SYNONYMS\") LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesAbbreviations;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesAbbreviations = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?) OR LOWER(ABBREVIATIONS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesAbbreviations = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?) OR LOWER(\"ABBREVIATIONS\") LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));

            GTerm[] termsEntitiesForms;
            if (DatabaseType.MYSQL.equals(databaseType))
                termsEntitiesForms = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?) OR LOWER(FORMS) LIKE LOWER(?))"
                        , spaceKey, true, "% " + termQuery + " %", "% " + termQuery, termQuery + " %", termQuery, termQuery + ",%", "%, " + termQuery + ",%", "%," + termQuery + "%"));
            else
                termsEntitiesForms = (GTerm[]) ao.find(GTerm.class, Query.select().where("SPACE_KEY = ? AND ACTIVE = ? AND (LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?) OR LOWER(\"FORMS\") LIKE LOWER(?))"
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
     * Returns active terms whose NAME equals the query ignoring case. The list is a mutable copy
     * so callers can append alias expansions to it.
     */
    private static ArrayList<GTerm> findOriginalTermQuery(ActiveObjects ao, String termQuery, DatabaseType databaseType)
    {
        GTerm[] termsEntities;
        if (DatabaseType.MYSQL.equals(databaseType))
            termsEntities = (GTerm[]) ao.find(GTerm.class, "LOWER(NAME) = LOWER(?) AND ACTIVE = ? ", termQuery, true);
        else
            termsEntities = (GTerm[]) ao.find(GTerm.class, "LOWER(\"NAME\") = LOWER(?) AND ACTIVE = ? ", termQuery, true);
        return new ArrayList<>(Arrays.asList(termsEntities));
    }

}
