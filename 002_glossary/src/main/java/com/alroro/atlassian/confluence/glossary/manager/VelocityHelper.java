/*
 * Renders a page body from storage format into view HTML for Velocity templates, using the
 * XhtmlContent component fetched from the container on each call and a conversion context built
 * from the given page. It returns null instead of throwing when the body cannot be parsed or when
 * the rendered output contains the text fatal-render-error, so templates have to handle a null
 * fragment.
 */
package com.alroro.atlassian.confluence.glossary.manager;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.spring.container.ContainerManager;
import com.ctc.wstx.exc.WstxLazyException;

import javax.xml.stream.XMLStreamException;

public final class VelocityHelper
{
    public static HtmlFragment convertStorageToView(String body, Page page)
    {
        XhtmlContent xhtmlContent = (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
        HtmlFragment htmlFragment = null;
        
        try
        {
            ConversionContext conversionContext = new DefaultConversionContext(page.toPageContext());
            body = xhtmlContent.convertStorageToView(body, conversionContext);
            htmlFragment = new HtmlFragment(body);
        } catch (XMLStreamException e) {
            // Unparseable content,
            // e.g. it was missing a closing </ac:rich-text-body> tag.
            
        } catch (XhtmlException e) {
        }
         catch (WstxLazyException e) {
             return null;
      }
        // The two swallowed exceptions leave htmlFragment null, so they also end in null here.
        if(htmlFragment == null || htmlFragment.toString().contains("fatal-render-error")) return null;
        else return htmlFragment;
    }
}
