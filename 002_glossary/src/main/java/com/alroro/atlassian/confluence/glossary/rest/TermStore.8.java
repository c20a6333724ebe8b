package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.model.GTLanguage;
import com.alroro.atlassian.confluence.glossary.model.GTStatus;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.java.ao.Query;

public class TermStore
{
    /**
     * Returns one bean per domain, including domains with zero matches; only active terms in the
     * given space are counted.
     */
    public static List<GlossaryDomainBean> countDomainsTermsBySpace(final ActiveObjects ao, String spaceKey)
    {

        GTDomain[] domains = ao.find(GTDomain.class);
        List<GlossaryDomainBean> domainBean = new ArrayList<GlossaryDomainBean>();

        String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
        // Multi-domain counting runs only when the stored setting is exactly "true"; any other
        // value uses the primary-domain count below.
        if (glossaryMultiDomains.equals("true"))
        {
            // begin - ao search if multiple domains is active

            for (GTDomain domain : domains)
            {


                // The LIKE pattern matches by substring, so domain 3 also matches a secondary list
                // holding 13 or 30; the raw rows are not counted directly.
                GTerm[] termsEntities = ao.find(GTerm.class, Query.select().where("(DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?) AND ACTIVE = ? AND SPACE_KEY = ? ",
                        domain.getId(), "%" + domain.getId() + "%", true, spaceKey));

                // The count comes from the array returned here for this domain id, not from the
                // LIKE query result.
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
                // Without multi-domain mode, only the primary DOMAIN_ID is counted and secondary
                // domains are ignored.
                int count = ao.count(GTerm.class, "SPACE_KEY = ? AND DOMAIN_ID = ? AND ACTIVE = ? ",new Object[] {spaceKey,domain.getId(),true});

                GlossaryDomainBean bean = new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), count);
                domainBean.add(bean);
            }
        }

        return domainBean;
    }


    /**
     * One bean per language, counting only active terms in the space; languages with no terms get
     * 0.
     */
    public static List<GlossaryLanguageBean> countLanguagesTermsBySpace(final ActiveObjects ao,String spaceKey)
    {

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

    /**
     * One bean per status, counting only active terms in the space; statuses with no terms get 0.
     */
    public static List<StatusBean> countStatusesTermsBySpace(final ActiveObjects ao, String spaceKey)
    {

        GTStatus[] statuses = ao.find(GTStatus.class);
        List<StatusBean> statusBean = new ArrayList<StatusBean>();

        for (GTStatus status : statuses)
        {

            int count = ao.count(GTerm.class, "SPACE_KEY = ? AND STATUS_ID = ? AND ACTIVE = ? ",new Object[] {spaceKey,status.getId(),true});

            statusBean.add(new StatusBean(status.getId(), status.getName(), status.getDescription(), status.getColor(),count));
        }
        return statusBean;
    }

    public static List<String> getHighlightSpacesListFromString(String s)
    {
        List<String> result = new ArrayList<String>();
        List<String> tempHighlightSpacesList = new ArrayList<String>();

	    // A null or empty input yields an empty list rather than an error.
	    if(s != null && !s.isEmpty())
        {
            tempHighlightSpacesList = Arrays.asList(StringUtils.splitCommaSeparatedString(s));
        }
		for (String spaceKey :tempHighlightSpacesList)
        {
            // Empty entries and entries that trim to "," are dropped; other entries are kept
            // untrimmed.
            if (!spaceKey.trim().equals(",") && !spaceKey.equals(""))

                result.add(spaceKey);
        }
        return result;

    }
}
