/*
 * Renders glossary settings as HTML meta tags named w-glossary-*, so they can be read from the
 * page markup. getHtml takes settings from the row under the fixed global key. When the context
 * has a space key, it also uses that space's own row and the id of the space's index page.
 * writeHtml only writes what getHtml returns.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.plugin.web.model.WebPanel;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class Metadata implements WebPanel {
	private final ActiveObjects ao;
	private final PageManager pageManager;
	
	public Metadata(ActiveObjects ao, PageManager pageManager)
    {
        this.ao = ao;
        this.pageManager = pageManager;
    }

    @Override
    public String getHtml(Map<String, Object> context)
    {
    	// The key is read as "spacekey" in lower case; without it only the six global tags are
    	// written.
    	String spaceKey = (String) context.get("spacekey");    	
    	// Both config rows are used without null checks, so each lookup must return a row.
    	TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
			
    	if ( spaceKey != null ) {	
	    	TermConfigBean spaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, spaceKey);
	    	
	    	// Search for index page
	    	String indexPageId = "NA";
			// When TermStore finds no index page, the indexPage tag carries "NA" instead of an id.
			Page indexPage = TermStore.getIndexPage(pageManager, spaceKey);
			if (indexPage != null) {
				indexPageId = indexPage.getIdAsString();
			}
			
	        // Highlight method, display order, multi-domain, language and page-nb values come from
	        // the global row. Colours, auto highlight, case sensitivity, disabled-hspaces and auto
	        // hover come from the space row.
	        return "<meta name=\"w-glossary-highlight-method\" content=\""+ attr(configBean.getHighlightMethod()) +"\">" +  
	                "<meta name=\"w-glossary-highlight-color\" content=\""+ attr(spaceConfigBean.getHighlightColor()) +"\">" + 
	                "<meta name=\"w-glossary-highlight-bg-color\" content=\""+ attr(spaceConfigBean.getHighlightBgColor()) +"\">" + 
	                "<meta name=\"w-glossary-auto-highlight\" content=\""+ attr(spaceConfigBean.getAutoHighlight()) +"\">" +
	                "<meta name=\"w-glossary-display-order\" content=\""+ attr(configBean.getDisplayOrder()) +"\">" +
	                "<meta name=\"w-glossary-multi-domains\" content=\""+ attr(configBean.getMultiDomains()) +"\">" +
	                "<meta name=\"w-glossary-highlight-sensitive-case\" content=\""+ attr(spaceConfigBean.getHighlightCase()) +"\">" +
	                "<meta name=\"w-glossary-disable-languages\" content=\""+ attr(configBean.getEnableLanguage()) +"\">" +
	                "<meta name=\"w-glossary-disabled-hspaces\" content=\""+ attr(spaceConfigBean.gethDisabledSpaces()) +"\">" +
	                "<meta name=\"w-glossary-page-nb\" content=\""+ attr(configBean.getPageNb()) +"\">" +
	                "<meta name=\"w-glossary-indexPage\" content=\""+ attr(indexPageId) +"\">" +
	                "<meta name=\"w-glossary-highlight-auto-hover\" content=\""+ attr(spaceConfigBean.gethAutoHover()) +"\">";
    	} else {
	        // Here disabled-hspaces comes from the global row, unlike in the space branch.
	        return "<meta name=\"w-glossary-highlight-method\" content=\""+ attr(configBean.getHighlightMethod()) +"\">" +        
	                "<meta name=\"w-glossary-display-order\" content=\""+ attr(configBean.getDisplayOrder()) +"\">" +
	                "<meta name=\"w-glossary-multi-domains\" content=\""+ attr(configBean.getMultiDomains()) +"\">" +
	                "<meta name=\"w-glossary-disable-languages\" content=\""+ attr(configBean.getEnableLanguage()) +"\">" +
	                "<meta name=\"w-glossary-disabled-hspaces\" content=\""+ attr(configBean.gethDisabledSpaces()) +"\">" +
	                "<meta name=\"w-glossary-page-nb\" content=\""+ attr(configBean.getPageNb()) +"\">";    		
    	}
    }

    /**
     * Turns any value into text with String.valueOf, so null becomes "null", then escapes it for
     * HTML. For example, a quote becomes &quot; and cannot end the content attribute early.
     */
    private static String attr(Object value)
    {
        return StringEscapeUtils.escapeHtml4(String.valueOf(value));
    }
    
    @Override
    public void writeHtml(Writer writer, Map<String, Object> context) throws IOException
    {
      writer.write(getHtml(context));
    }
	
}
