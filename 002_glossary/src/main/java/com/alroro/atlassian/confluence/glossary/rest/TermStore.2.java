package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.message.I18nResolver;
import com.google.common.collect.Iterables;
import com.alroro.atlassian.confluence.glossary.dao.QueryTermEntity;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import net.java.ao.Query;

public class TermStore {

    /**
     * Accepts only one or more comma-separated column names, each with an optional ASC or DESC in
     * any case, such as "NAME, STATUS_ID desc". The order string is pasted into the SQL text
     * rather than bound as a parameter, so anything outside this shape must not get through.
     */
    private static final Pattern ORDER_CLAUSE = Pattern.compile(
            "\\s*[\\w.]+(\\s+(?i:ASC|DESC))?(\\s*,\\s*[\\w.]+(\\s+(?i:ASC|DESC))?)*\\s*");

    /**
     * Null or any text that does not match ORDER_CLAUSE as a whole becomes "NAME", so callers
     * always get a usable sort column and never an error.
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
        String tosort = "NAME";
        // Page size comes from the global config row, not from the space's own config.
        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        int PAGESIZE = termConfigBean.getPageNb();
        GTerm[] modelTerms;
        int cnt;
        String clause_multi_domains = null;
        String clause_languages = null;
        String clause_status = null;
        // The domain may be a term's main DOMAIN_ID or appear inside the SEC_DOMAINS_IDS text. For
        // domainId 3 the bound pattern is "%3%", a plain substring match on that text.
        if (domainId != -1) {
            clause_multi_domains = "AND (DOMAIN_ID = ? OR SEC_DOMAINS_IDS LIKE ?)";
        }
        if (languageId != -1) {
            clause_languages = "AND LANGUAGE_ID = ? ";
        }
        if (statusId != -1) {
            clause_status = "AND STATUS_ID = ? ";
        }
        // Each branch binds its values in the same order as the "?" placeholders it appends:
        // domain, domain pattern, language, status. Adding a filter means keeping that order in
        // every branch.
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
        // fetched terms before paging. cnt still holds the count from the query above.
        if(domainId != -1 && glossaryMultiDomains.equals("true")) {
            GTerm[] modelTermsUpdated = checkEntitiesResult(modelTerms, domainId);
            // copyOfRange pads with nulls past the end of the source. With 25 terms, _start 20 and
            // PAGESIZE 10, it returns 10 slots with the last 5 null. A _start beyond the length or
            // below 0 throws.
            return new TermsListBean(cnt,
                    buildTermEntities(Arrays.copyOfRange(modelTermsUpdated, _start, _start + PAGESIZE),
                            ao, termConfigBean, i18nResolver));
        }
        // This is the same in-memory page cut, applied to the unfiltered result.
        return new TermsListBean(cnt,
                buildTermEntities(Arrays.copyOfRange(modelTerms, _start, _start + PAGESIZE),
                        ao, termConfigBean, i18nResolver));
    }

    /**
     * Get terms filtered on their first letter and on the selected domain,
     * language and status, one page at a time.
     */
    public static TermsListBean getTermsByQueryAndLetter(ActiveObjects ao, String spaceKey, int _start, int statusId,
                                                       int domainId, int languageId, String letter, String _order,
                                                       final I18nResolver i18nResolver) {

        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        int PAGESIZE = termConfigBean.getPageNb();
        // The caller's order text is validated before it reaches Query.order, since it is
        // concatenated into SQL.
        _order = checkedOrder(_order);

        // The base clause and its parameters come from the letter filter. Every fragment appended
        // below starts with AND, so that base must already hold a condition.
        QueryTermEntity queryTerm = prepareWhereQuery(letter);
        // This list is appended to in place. Its order must follow the placeholder order built up
        // in clause.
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
            // SPACE_KEY is always bound right after the letter parameters and before the optional
            // filters.
            clause.append("AND SPACE_KEY = ?");
            values.add(spaceKey);
            if (clause_multi_domains != null && clause_languages != null && clause_status != null) {
                clause.append(clause_multi_domains);
                clause.append(clause_languages);
                clause.append(clause_status);
                values.add(domainId);
                values.add("%" + domainId + "%");
                values.add(languageId);
                values.add(statusId);
                Object[] valueArray = Iterables.toArray(values, Object.class);
                // Paging is done in the database here with offset and limit, unlike the
                // alpha-order method, which slices in memory.
                modelTerms = ao.find(GTerm.class, Query.select().where(clause.toString(), valueArray).order(_order).offset(_start).limit(PAGESIZE));

                // The count reuses the same clause and values without offset and limit, so it is
                // the total across all pages.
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
        // Post-query domain handling runs on the page already limited in the database, so the
        // returned page can hold fewer than PAGESIZE terms while cnt is unchanged.
        if(domainId != -1 && glossaryMultiDomains.equals("true")) {
            GTerm[] modelTermsUpdated = checkEntitiesResult(modelTerms, domainId);
            return new TermsListBean(cnt,
                    buildTermEntities(modelTermsUpdated, ao, termConfigBean, i18nResolver));
        }
       return new TermsListBean(cnt,
                buildTermEntities(modelTerms, ao, termConfigBean, i18nResolver));
    }

}
