package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Lists pages carrying the label that have no glossary term yet, meaning pages that indexing would
 * add.
 */
public class PreviewPagesToIndex extends AbstractSpaceAction {

    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    private final PageManager pageManager;
    private final ServletManager servletManager;

    List<Page> listPagesToIndex;
    String label;

    public PreviewPagesToIndex(ActiveObjects ao, PageManager pageManager, ServletManager servletManager) {
        this.ao = ao;
        this.pageManager = pageManager;
        this.servletManager = servletManager;

    }

    public String execute() throws Exception {

        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        label = request.getParameter("label");

        listPagesToIndex = new ArrayList();
        List<Searchable> results = new ArrayList();
        int startOffset = 0;
        // Each call asks for maxResults pages from startOffset, and both grow by 500. The loop
        // ends at the first batch that does not hold exactly 500 pages, so a label with exactly
        // 500 pages costs one extra call that returns empty.
        int maxResults = 500;
        List<Searchable> currentResults;
        // Fetch labelled pages until a batch of another size than 500 is returned
        do {
            currentResults = servletManager.getPageByLabel(label, null, startOffset, maxResults);
            results.addAll(currentResults);
            startOffset = startOffset + 500;
            maxResults = maxResults + 500;

        } while (currentResults.size() == 500);

        // Each page costs one term lookup and, when it qualifies, one page load, so cost grows
        // linearly with the number of labelled pages.
        for (Searchable content : results) {
            TermBeanObject termBeanObject = TermStore.getShortTermByPageId(ao, content.getId());
            if (termBeanObject == null) {
                listPagesToIndex.add(pageManager.getPage(content.getId()));
            }
        }

        return "success";
    }

    public List<Page> getListPagesToIndex() {
        return listPagesToIndex;
    }

    public String getLabel() {
        return label;
    }

}
