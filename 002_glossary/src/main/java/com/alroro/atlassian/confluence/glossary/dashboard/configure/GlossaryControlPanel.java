/*
 * Builds the data for the glossary settings page. After a manager permission check, execute()
 * reads the stored term configuration of each global space and the default configuration, and
 * turns their string flags into GlossarySpaceBeanObject entries. It also records which space keys
 * have highlighting or term creation switched off. Only execute() fills the fields; the getters
 * just hand them to the page, so they return null until execute() has returned "success". Without
 * permission it returns "input" and leaves the fields untouched.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.bean.GlossarySpaceBeanObject;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlossaryControlPanel extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;
	private final ActiveObjects ao;
    private final ServletManager servletManager;
	private List<Space> spaces;
	/**
	 * Keys of configurations whose getEnabledSpaces() value equals "disabled", meaning term
	 * creation is off for them. The default configuration's key is added too when it matches.
	 */
	private Set<String> glossaryEnabledSpacesList;
	/**
	 * Keys whose highlight-disabled value equals "disabled". The field is a Set, so a key added by
	 * both the space loop and the default configuration is kept once.
	 */
	private Set<String> disabledHighlightSpacesList;
	private List<GlossarySpaceBeanObject> listSpaceResult; 
	private TermConfigBean defaultTermConfigBean;
	private GlossarySpaceBeanObject defaultGlossarySpaceBeanObject;
	private List<String> defaultHighlightSpacesList;
	
	public GlossaryControlPanel(ActiveObjects ao, ServletManager servletManager) {    	
    	this.ao = ao;
    	this.servletManager = servletManager;
    }
	/**
	 * The three collections are created fresh on each call, so results from an earlier run never
	 * carry over into a later one.
	 */
	public String execute() throws Exception {
    	if (servletManager.hasGlossaryManagerPermission()) {
	    	disabledHighlightSpacesList = new HashSet<String>();
	    	glossaryEnabledSpacesList = new HashSet<String>();	    	
	    	listSpaceResult = new ArrayList<GlossarySpaceBeanObject>();	    	
	    	// Only global spaces are listed; spaces of any other type get no row and no entry in
	    	// the two key sets.
	    	spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());
	    	for(Space space : spaces)
	        {
	            TermConfigBean spaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, space.getKey());
	            boolean termCreationFeature = true;
	            boolean highlightFeature = true;
	            // Only the exact string "disabled" switches a feature off. For example, null,
	            // "enabled" or "Disabled" all leave highlightFeature true.
	            if ((spaceConfigBean.gethDisabledSpaces() != null) && spaceConfigBean.gethDisabledSpaces().equals("disabled")) {
	            	highlightFeature = false;
	            	disabledHighlightSpacesList.add(space.getKey());
	            }
	           if ((spaceConfigBean.getEnabledSpaces() != null) && spaceConfigBean.getEnabledSpaces().equals("disabled")) {
	            	termCreationFeature = false;
	            	glossaryEnabledSpacesList.add(space.getKey());
	            }
	           
	            // A missing value defaults to "false", so the flag passed below comes out false.
	            // Any other stored string, such as "true", gives true.
	            String highlightCase = spaceConfigBean.getHighlightCase()!= null? spaceConfigBean.getHighlightCase() : "false";
	            String hAutoHover = spaceConfigBean.gethAutoHover()!= null? spaceConfigBean.gethAutoHover() : "false";
	            // Each boolean is derived by comparing a string against "false". Auto highlight
	            // has no null fallback here, unlike the case and hover values.
	            listSpaceResult.add(new GlossarySpaceBeanObject(spaceConfigBean.getSpaceKey(), highlightFeature, termCreationFeature,
	            		spaceConfigBean.getHighlightBgColor(), spaceConfigBean.getHighlightColor(),
	            		!spaceConfigBean.getAutoHighlight().equals("false"), !highlightCase.equals("false"),
	            		!hAutoHover.equals("false")));
	        }
	    	
	    	// The default configuration goes through the same rules as each space, but its result
	    	// is kept in its own fields rather than appended to listSpaceResult.
	    	defaultTermConfigBean = TermConfigStore.getDefaultSpaceTermConfig(ao);
            boolean termCreationFeature = true;
            boolean highlightFeature = true;
            if ((defaultTermConfigBean.gethDisabledSpaces() != null) && defaultTermConfigBean.gethDisabledSpaces().equals("disabled")) {
            	highlightFeature = false;
            	disabledHighlightSpacesList.add(defaultTermConfigBean.getSpaceKey());
            }
            if ((defaultTermConfigBean.getEnabledSpaces() != null) && defaultTermConfigBean.getEnabledSpaces().equals("disabled")) {
            	termCreationFeature = false;
            	glossaryEnabledSpacesList.add(defaultTermConfigBean.getSpaceKey());
            }
            String highlightCase = defaultTermConfigBean.getHighlightCase()!= null? defaultTermConfigBean.getHighlightCase() : "false";
            String hAutoHover = defaultTermConfigBean.gethAutoHover()!= null? defaultTermConfigBean.gethAutoHover() : "false";	            
            
            defaultGlossarySpaceBeanObject  =  new GlossarySpaceBeanObject(defaultTermConfigBean.getSpaceKey(), highlightFeature, termCreationFeature, 
            		defaultTermConfigBean.getHighlightBgColor(), defaultTermConfigBean.getHighlightColor(), !defaultTermConfigBean.getAutoHighlight().equals("false"),
            		!highlightCase.equals("false"), !hAutoHover.equals("false"));
           
            // The stored highlight-from-spaces string is turned into a list by TermStore, for the
            // page to show which spaces the default highlights from.
            defaultHighlightSpacesList = TermStore.getHighlightSpacesListFromString(defaultTermConfigBean.getHightFromSpaces());
        	return "success";
    	}
    	else {
    		return "input";	
    	}
        
    }
    
    public List<String> getDefaultHighlightSpacesList() {
		return defaultHighlightSpacesList;
	}

	public GlossarySpaceBeanObject getDefaultGlossarySpaceBeanObject() {
		return defaultGlossarySpaceBeanObject;
	}

	public TermConfigBean getDefaultTermConfigBean() {
		return defaultTermConfigBean;
	}	
    
    public List<GlossarySpaceBeanObject> getListSpaceResult() {
		return listSpaceResult;
	}
	public Set<String> getGlossaryEnabledSpacesList() {
		return glossaryEnabledSpacesList;
	}
	public Set<String> getDisabledHighlightSpacesList() {
		return disabledHighlightSpacesList;
	}
    
}
