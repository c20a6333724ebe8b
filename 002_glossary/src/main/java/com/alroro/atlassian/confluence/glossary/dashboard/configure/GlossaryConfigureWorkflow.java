/*
 * A space action for the workflow configuration view, shown only to glossary managers. For them,
 * execute loads the statuses for the workflow list and a separate reject status. It reads the
 * stored reviewer group names from a global Bandana setting. It then splits all user groups into
 * those already reviewers and those that are not, and returns "success". Other users get "input",
 * and every field stays null.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlossaryConfigureWorkflow extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	private final ActiveObjects ao;
	private final BandanaManager bandanaManager;
	private final ServletManager servletManager;

	private List<String> currentReviewers;
	private List<String> reviewers;
	private List<StatusBean> listStatus;
	private StatusBean rejectStatus;

	public GlossaryConfigureWorkflow(final ActiveObjects ao, final BandanaManager bandanaManager,
			final ServletManager servletManager) {
		this.ao = ao;
		this.bandanaManager = bandanaManager;
		this.servletManager = servletManager;
	}

	@Override
	public String execute() throws Exception {

		if (servletManager.hasGlossaryManagerPermission()) {
			// Get all the Status - for workflow configuration
			listStatus = StatusStore.getAllStatus(ao, true);

			// Takes the first status returned with the false flag. If that list is empty, get(0)
			// throws IndexOutOfBoundsException and execute fails.
			rejectStatus = StatusStore.getAllStatus(ao, false).get(0);

			List<Group> groups = userAccessor.getGroupsAsList();

			// Reviewers
			reviewers = new ArrayList<>();

			String glossaryReviewers = null;
			currentReviewers = new ArrayList<>();
			List<String> tmpCurrentReviewers = new ArrayList<>();
			// The global Bandana context is read twice with new context objects, once to test for
			// null and once to fetch the value. The value is cast to String, so a stored value of
			// another type would throw ClassCastException.
			if (bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
					"glossaryReviewers") != null) {
				glossaryReviewers = (String) bandanaManager.getValue(
						new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"),
						"glossaryReviewers");
			}

			// The second test compares references, not contents, so it only stops the identical
			// empty literal. The loop below still discards empty entries.
			if (glossaryReviewers != null && glossaryReviewers != "") {
				tmpCurrentReviewers = Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryReviewers));
			}

			for (String tmpReviewer : tmpCurrentReviewers) {
				// Only exactly empty entries are removed. Unlike the other tabs, blank or
				// lone-comma entries are kept, and nothing is trimmed.
				if (!(tmpReviewer.equals(""))) {
					currentReviewers.add(tmpReviewer);
				}
			}

			// Every group not already a current reviewer goes into reviewers, giving two disjoint
			// lists. For example, groups a, b and c with stored "b" give currentReviewers [b] and
			// reviewers [a, c]. A stored name with no matching group appears only in
			// currentReviewers.
			for (Group group : groups) {
				String groupName = group.getName();
				if (currentReviewers != null && !currentReviewers.contains(groupName)) {
					reviewers.add(groupName);
				}
			}

			return "success";
		} else {
			return "input";
		}

	}

	public List<String> getReviewers() {
		return reviewers;
	}

	public List<String> getCurrentReviewers() {
		return currentReviewers;
	}

	public List<StatusBean> getListStatus() {
		return listStatus;
	}

	public StatusBean getRejectStatus() {
		return rejectStatus;
	}

}
