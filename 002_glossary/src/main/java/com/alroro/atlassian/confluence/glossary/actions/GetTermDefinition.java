/*
 * Builds a term hovercard from the request's term, spaceKey and pageId. When the current space's
 * config lists spaces in hightFromSpaces, matches from each listed space are merged and
 * deduplicated by page id; otherwise the search covers all spaces. When nothing matches, it
 * renders a create-from-template button targeting a chosen space. Every term shown is then
 * recorded in the per-user and per-term metric stores, under "AnonymousUser" for anonymous
 * visitors.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.manager.VelocityHelper;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Management of Hovercard Term Definition display
 * 
 */

public class GetTermDefinition extends AbstractSpaceAction {

    private static final long serialVersionUID = 1L;
    private final PageManager pageManager;
    private final ActiveObjects ao;
    private final ServletManager servletManager;
    private I18nResolver i18nResolver;
    /**
     * Terms shown in the hovercard; execute replaces the initial empty list in the global branch
     * and fills it in the per-space branch.
     */
    private Collection<TermBeanObject>  listTerms;
    /**
     * Set only when no term matched and a target space key was found; otherwise it stays null.
     */
    private HtmlFragment html;
    private String glossaryEnableLanguages;




	public GetTermDefinition(PageManager pageManager, ActiveObjects ao, ServletManager servletManager, I18nResolver i18nResolver) {
		this.pageManager = pageManager;
		this.ao = ao;
		this.servletManager = servletManager;
		this.i18nResolver = i18nResolver;


	}

	@HtmlSafe
	@Override
	public String execute() throws Exception {

		final HttpServletRequest request = ServletContextThreadLocal.getRequest();

		String term = request.getParameter("term");						
		String spaceKey = request.getParameter("spaceKey");
		String pageId = request.getParameter("pageId");

		TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
		TermConfigBean currentSpaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, spaceKey);
		// The content limit always comes from the global config, whatever the current space is.
		String limitTermContent = configBean.getLimitTermContent();

		String hightFromSpaces = currentSpaceConfigBean.getHightFromSpaces();
		listTerms = new ArrayList<TermBeanObject>();
        // A null or empty hightFromSpaces means the search runs across all spaces through
        // findTerm.
        if ((hightFromSpaces == null) || (hightFromSpaces.isEmpty())) {
            listTerms = TermStore.findTerm(ao,term,limitTermContent,servletManager.getTenant(),i18nResolver);
        } else {
			Collection<TermBeanObject> tmpListTerms = new ArrayList<TermBeanObject>();

			// Results from each listed space are appended in list order, so a term found through
			// two spaces appears twice until removeDuplicatedTerm runs.
			for(String skey: StringUtils.splitCommaSeparatedString(hightFromSpaces)) {
				tmpListTerms = TermStore.findTermBySpaceKey(ao,term,skey,limitTermContent,servletManager.getTenant(),i18nResolver);
				if(tmpListTerms.size() > 0) {
					listTerms.addAll(tmpListTerms);
				}
		    }
			listTerms = removeDuplicatedTerm(listTerms);
        }

		// No match: decide which space the "Add a new term" button should target.
		if(listTerms.size() == 0) {
			String glossaryEnabledSpaces = null;
			boolean enabledSpace = true;
			// Only the exact value "disabled" switches the current space off; null, empty or any
			// other value keeps the request's spaceKey as the target.
			if ((currentSpaceConfigBean.getEnabledSpaces() != null) && (!currentSpaceConfigBean.getEnabledSpaces().isEmpty()) && (currentSpaceConfigBean.getEnabledSpaces().equals("disabled"))) {
				enabledSpace = false;
			}
			if (!enabledSpace) {
				// For a disabled space, the global default space wins, and getOneEnabledSpace is
				// asked only when no default is set.
				if (configBean.getDefaultSpace() != null) {
					spaceKey = configBean.getDefaultSpace();
				} else {
					spaceKey = TermConfigStore.getOneEnabledSpace(glossaryEnabledSpaces);
				}
			}
			// With no space key the button is not built and getHtml returns null.
			if(spaceKey!=null) {
				// The request's pageId is parsed only on this path, to give the conversion its
				// page context.
				Page page  = pageManager.getPage(Long.valueOf(pageId));
				// the space key may come from the request, so it is escaped before going into the storage markup
				String body = "<ac:structured-macro ac:name='create-from-template'><ac:parameter ac:name='blueprintModuleCompleteKey'>com.alroro.atlassian.confluence.wglossary:glossary-term</ac:parameter><ac:parameter ac:name='spaceKey'><ri:space ri:space-key='"+ HtmlUtil.htmlEncode(spaceKey) +"' /></ac:parameter><ac:parameter ac:name='createResult'>view</ac:parameter><ac:parameter ac:name='buttonLabel'>Add a new term</ac:parameter></ac:structured-macro>";
				// The storage markup is turned into view HTML in the context of the page being
				// read.
				html = VelocityHelper.convertStorageToView(body, page);
			}
		}
		glossaryEnableLanguages = TermConfigStore.getEnabledLanguages(ao);

		/**
		 * Update Metric
		 */
		ConfluenceUser currentUser =  AuthenticatedUserThreadLocal.get();
		// Each term shown gets metric beans built with the same fixed counts and the current time.
		// They are credited to the logged-in user's name, or to "AnonymousUser".
		for(TermBeanObject termBeanObject:listTerms) {
			// The term's page supplies the page id and version stored in the per-term metric.
			Page page  = pageManager.getPage(termBeanObject.getPageId());
			TermMetricPlusBean termMetricPlusBean; 
			TermMetricBean termMetricBean;
			if (AuthenticatedUserThreadLocal.isAnonymousUser()) {
				termMetricPlusBean = new TermMetricPlusBean("AnonymousUser", 0,0,1,new Date());
				termMetricBean = new TermMetricBean(termBeanObject.getId(),page.getId(),termBeanObject.getSpaceKey(),0,1,new Date(),page.getVersion(),"AnonymousUser");
			} else {
				termMetricPlusBean = new TermMetricPlusBean(currentUser.getName(), 0,0,1,new Date());
				termMetricBean = new TermMetricBean(termBeanObject.getId(),page.getId(),termBeanObject.getSpaceKey(),0,1,new Date(),page.getVersion(),currentUser.getName());
			}
			TermMetricPlusStore.updateTermMetricPlus(ao, termMetricPlusBean);
			TermMetricStore.updateTermMetric(ao, termMetricBean);
		}


		return "success";
	}
	
	/**
	 * Terms with equal page ids count as duplicates, and the TreeSet keeps the first one added.
	 * The result is ordered by ascending page id rather than by input order, so page ids 30, 10,
	 * 30 give two terms, for pages 10 and 30.
	 */
	private static List<TermBeanObject> removeDuplicatedTerm(Collection<TermBeanObject> listTerms){
		Set<TermBeanObject> set = new TreeSet<TermBeanObject>(new Comparator<TermBeanObject>() {			
			@Override
			public int compare(TermBeanObject o1, TermBeanObject o2) {				
				return o1.getPageId().compareTo(o2.getPageId());
			}
		});
		set.addAll(listTerms);
		
		List<TermBeanObject> noDupRes = new ArrayList<TermBeanObject>();
		noDupRes.addAll(set);
		
		return noDupRes;
	}

	@HtmlSafe
	public Collection<TermBeanObject> getListTerms() {
		return listTerms;
	}



	public HtmlFragment getHtml() {
		return html;
	}

	public String getGlossaryEnableLanguages() {
		return glossaryEnableLanguages;
	}




}
