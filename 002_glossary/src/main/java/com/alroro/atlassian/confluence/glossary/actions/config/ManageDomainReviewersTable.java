/*
 * Builds the reviewer table data for one domain. The domain's comma-separated groups string
 * becomes currentReviewers once empty entries are dropped. Every user group whose name is not in
 * that list goes into reviewers. For example, "x,y," with groups x, y and z gives currentReviewers
 * [x, y] and reviewers [z]. The domain id is kept for the template.
 */
package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ManageDomainReviewersTable extends AbstractSpaceAction {

    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;

    List<String> reviewers;
    List<String> currentReviewers;
    String domainId;

    public ManageDomainReviewersTable(ActiveObjects ao) {
        this.ao = ao;
    }

    public String execute() throws Exception {

        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        // A missing or non-numeric domainId makes Long.valueOf throw before any list is built.
        domainId = request.getParameter("domainId");

        GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, Long.valueOf(domainId));

        List<Group> groups = userAccessor.getGroupsAsList();

        reviewers = new ArrayList();

        String domainReviewers = domainBean.getGroups();
        currentReviewers = new ArrayList();
        // Stays empty when the domain has no stored groups, which leaves every group as a
        // candidate.
        List<String> tmpCurrentReviewers = new ArrayList();

        if (domainReviewers != null && domainReviewers != "") {
            tmpCurrentReviewers = Arrays.asList(StringUtils.splitCommaSeparatedString(domainReviewers));
        }

        for (String reviewer : tmpCurrentReviewers) {
            // Empty entries left by adjacent or trailing commas are skipped. The rest go into an
            // ArrayList that can grow, unlike the fixed-size Arrays.asList view.
            if (!reviewer.equals("")) {
                currentReviewers.add(reviewer);
            }
        }

        for (Group group : groups) {
            String groupName = group.getName();
            // Matching uses exact string equality on group names.
            if (currentReviewers != null && !currentReviewers.contains(groupName)) {
                reviewers.add(groupName);
            }
        }

        return "success";
    }

    public List<String> getReviewers() {
        return reviewers;
    }

    public List<String> getCurrentReviewers() {
        return currentReviewers;
    }

    public String getDomainId() {
        return domainId;
    }
}
