/*
 * Keeps glossary term records in step with page events and seeds glossary defaults when the plugin
 * is installed. Page removal deletes the linked term, trashing and restoring flip its active flag,
 * an update copies the page title into the term name, and a move into another space rewrites the
 * term's space key. The install handler creates default languages, a domain, the reviewer setting,
 * global and per-space configurations and workflow statuses where missing, then maps terms without
 * a status id onto those statuses. The listener registers with the event publisher when built and
 * unregisters in destroy().
 */
package com.alroro.atlassian.confluence.glossary.listener;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.user.Group;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;
import com.alroro.atlassian.confluence.glossary.utils.GLO;

import java.util.List;

import org.springframework.beans.factory.DisposableBean;

public class TermContentListener implements DisposableBean {

  private final EventPublisher eventPublisher;
  private final ActiveObjects ao;
  private final BandanaManager bandanaManager;
  private final UserAccessor userAccessor;
  private final SpaceManager spaceManager;
  private final ServletManager servletManager;

  public TermContentListener(
    EventPublisher eventPublisher,
    ActiveObjects ao,
    BandanaManager bandanaManager,
    UserAccessor userAccessor,
    SpaceManager spaceManager,
    ServletManager servletManager
  ) {
    this.eventPublisher = eventPublisher;
    // Registering in the constructor means events arrive as soon as the bean exists. destroy()
    // reverses this.
    this.eventPublisher.register(this);
    this.ao = ao;
    this.bandanaManager = bandanaManager;
    this.userAccessor = userAccessor;
    this.spaceManager = spaceManager;
    this.servletManager = servletManager;
  }

  @EventListener
  public void onPageRemoveEvent(PageRemoveEvent event) {
    // Removal deletes the term record outright. Trashing only marks it inactive, so a restore can
    // bring back the same record.
    long pageId = event.getContent().getId();
    TermStore.deleteTermByPageId(ao, pageId);
  }

  @EventListener
  public void onPageMoveEvent(PageMoveEvent event) {
    String oldSpaceKey = event.getOldSpace().getKey();
    String newSpaceKey = event.getPage().getSpaceKey();
    // A move inside one space changes nothing. A cross-space move updates every page in
    // getMovedPageList() that has a linked term and skips pages without one.
    if (!oldSpaceKey.equals(newSpaceKey)) {
      for (Page page : event.getMovedPageList()) {
        TermBeanObject term = TermStore.getTermByPageId(ao, page.getId());
        if(term != null) {
          TermStore.updateTermSpaceKey(ao, term.getId(), newSpaceKey);
        }
      }
    }
  }

  @EventListener
  public void onPageUpdateEvent(PageUpdateEvent event) {
    long pageId = event.getContent().getId();
    String termName = event.getContent().getDisplayTitle();
    // The text from the first "//" onwards is dropped and the rest trimmed, so "Cache // EN"
    // becomes "Cache". A title without "//" is stored unchanged.
    if (termName.contains("//")) {
      int langIndex = termName.indexOf("//");
      termName = termName.substring(0, langIndex).trim();
    }
    TermStore.updateTermName(ao, pageId, termName);
  }

  @EventListener
  public void onPageTrashedEvent(PageTrashedEvent event) {
    long pageId = event.getContent().getId();
    // Only the active flag changes, keeping the term so that onPageRestoreEvent can set it active
    // again.
    TermStore.updateTermActive(ao, pageId, false);
  }

  @EventListener
  public void onPageRestoreEvent(PageRestoreEvent event) {
    long pageId = event.getContent().getId();
    TermStore.updateTermActive(ao, pageId, true);
  }

  @EventListener
  public void onPluginInstallEvent(PluginInstallEvent event) {
    // Initialize default languages
    if (GlossaryLanguageStore.getAllLanguages(ao).size() == 0) {
      // Add English
      GlossaryLanguageBean english = new GlossaryLanguageBean("English");
      // The four languages are created only when the language store is empty. A reinstall with any
      // existing language adds none, even if some defaults were deleted.
      GlossaryLanguageStore.createNewLanguageFromBean(ao, english);
      // Add German
      GlossaryLanguageBean deutsch = new GlossaryLanguageBean("Deutsch");
      GlossaryLanguageStore.createNewLanguageFromBean(ao, deutsch);
      // Add French
      GlossaryLanguageBean french = new GlossaryLanguageBean("Fran\u00e7ais");
      GlossaryLanguageStore.createNewLanguageFromBean(ao, french);
      // Add Spanish
      GlossaryLanguageBean espanol = new GlossaryLanguageBean("Espa\u00f1ol");
      GlossaryLanguageStore.createNewLanguageFromBean(ao, espanol);
    }

    // Initialize default domain
    if (GlossaryDomainStore.getDomains(ao).size() == 0) {
      // As with the languages, the default domain is seeded only when no domain exists at all.
      GlossaryDomainBean domainBean = new GlossaryDomainBean(
        "Common",
        "Unclassified terms",
        "#FF5630" // RED
      );
      GlossaryDomainStore.createNewDomainFromBean(ao, domainBean);
    }
    //Get admin group in the instance
    Group adminGroup = userAccessor.getGroup(
      "confluence-administrators"
    );

    //If the admin group exists, look for glossaryReviewers key
    if (adminGroup != null) {
      //If there is a glossaryReviewers key, check if it has a value
      if ( bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers") != null) {
        // A stored value of "" or "," counts as no reviewers and is replaced with the
        // administrators group's toString(); any other value is kept. When the key is absent, it
        // is created with the same group. When the group does not exist, nothing is written.
        String glossaryReviewers = (String)bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers");
                    if (glossaryReviewers.equals(",") || glossaryReviewers.equals("")) {
                      bandanaManager.setValue(
                          new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers", adminGroup.toString());
                    }
        }
      else {
        //Else create the key adding the group
        bandanaManager.setValue(
            new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers", adminGroup.toString());
      }
    }

    // The global configuration record is created only once, so later installs keep whatever
    // settings were saved to it.
    TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
    if (configBean == null) {
        TermConfigStore.createTermConfig(
            ao,
            new TermConfigBean(
                "WGLOSSARYGLOBAL8CONFIG",
                "whole-word",
                "inherit",
                "#B3D4FF",
                "false",
                "chrono",
                null,
                null,
                null,
                "false",
                "false",
                null,
                "false",
                null,
                GLO.QUERY_LIMIT,
                "none",
                "false",
                null));
    }
    
    //Create default config for each global space
    List<Space> spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());
    // The default configuration is read again on each iteration and passed as the template for
    // each global space key. This runs after the global record above has been ensured.
    for (Space space : spaces) {
        TermConfigBean termConfigBean = TermConfigStore.getDefaultSpaceTermConfig(ao);
        TermConfigStore.createTermConfigBySpaceKeyifNAUsingTemplate(
            ao,
            space.getKey(),
            termConfigBean);
    }
            
    // The meta configuration for the global key is created only when none exists, with both flags
    // false.
    if (TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG") == null) {
        TermMetaConfigStore.createTermMetaConfig(
            ao,
            new TermMetaConfigBean("WGLOSSARYGLOBAL8CONFIG", false, false));
    }
    // The three statuses are seeded only when none exist. They are created before the migration
    // below, which looks up "Proposed" and "Approved" by name.
    if (StatusStore.getAllStatus(ao).size() == 0) {
    	StatusBean statusBean0 = new StatusBean("Needs work", "Definition or metadata needs more work.", "#D50000", false);
    	StatusStore.createNewStatusFromBean(
    			ao,
				statusBean0);
    	StatusBean statusBean1 = new StatusBean("Proposed", "New term created.", "#5243aa", true);
    	StatusStore.createNewStatusFromBean(
    			ao,
				statusBean1);
    	StatusBean statusBean2 = new StatusBean("Approved", "Term approved by the quality team.", "#00875a", true);
    	StatusStore.createNewStatusFromBean(
    			ao,
				statusBean2);
    }
    
    // Migrate terms without a status id to the workflow statuses
    if (TermStore.isStatusIdNA(ao)) {
    	// The database type from the servlet manager is passed to each name lookup of a status.
    	DatabaseType databaseType = servletManager.getTenant();
    	GTerm[] terms = TermStore.getAllGTerms(ao);
    	long proposedStatusId = StatusStore.getStatusByName(ao, "Proposed", databaseType).getId();
    	long approvedStatusId = StatusStore.getStatusByName(ao, "Approved", databaseType).getId();
    	for (GTerm term : terms) {
            // The old boolean status decides the mapping: true becomes Approved and false becomes
            // Proposed. The term id is narrowed to int for updateTermStatus.
            if (term.getStatus()) {
            	TermStore.updateTermStatus(ao, term.getId().intValue(), approvedStatusId);
            }
            else {
            	TermStore.updateTermStatus(ao, term.getId().intValue(), proposedStatusId);
            }
        }
    }
  }

  @Override
  public void destroy() throws Exception {
    // Spring calls destroy() when the bean is disposed. Unregistering stops the publisher from
    // delivering further events to this instance.
    eventPublisher.unregister(this);
  }
}
