package stubs.host;

import static org.junit.jupiter.api.Assertions.*;

import com.alroro.atlassian.confluence.glossary.model.GTMetric;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import java.util.Date;
import net.java.ao.Query;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The glossary's screens, macros and web fragments as the host joins the descriptor. */
class GlossaryScreensTest {
  static final String DENIED = "glossary-denied", NOTICE = "Glossary Evaluation License Expired or Missing";
  static final PluginLicense VALID = Option::none, EXPIRED = () -> Option.some(LicenseError.EXPIRED);
  static Host host;
  static Http http;
  static long widget, gadget, index;

  @BeforeAll
  static void start() throws Exception {
    host = Host.start(0);
    http = new Http(host);
    widget = page("Widget", "<p>A part.</p>", "language", "2", "synonyms", "gizmo");
    gadget = page("Gadget", "<p>A tool.</p>", "language", "1");
    index = host.get(PageManager.class).getPage("DS", "Terms").getId(); // made by the first blueprint page
  }

  @AfterAll
  static void stop() throws Exception {
    host.stop();
  }

  @AfterEach
  void noLicence() {
    licence(null);
  }

  static void licence(PluginLicense licence) {
    host.get(ThirdPartyPluginLicenseStorageManager.class).setLicense(licence);
  }

  /** A page of DS by user, from the glossary-term blueprint (domain 1) when term fields are given. */
  static long page(String title, String body, String... fields) throws Exception {
    String[] form = {"os_username", "user", "spaceKey", "DS", "title", title, "body", body};
    if (fields.length > 0) form = concat(form, "blueprint", "com.alroro.atlassian.confluence.wglossary:glossary-term", "domain", "1");
    Http.Answer a = http.post("/pages/create", concat(form, fields));
    assertEquals(200, a.status(), a.body());
    return a.json().get("id").getLongValue();
  }

  static String[] concat(String[] a, String... b) {
    String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  /** The body of a 200 answer to GET path as user (anonymous when null). */
  static String get(String path, String user) throws Exception {
    Http.Answer a = http.get(Http.as(user, path));
    assertEquals(200, a.status(), path + ": " + a.body());
    return a.body();
  }

  static String screen(String action, String user) throws Exception {
    return get("/plugins/glossary/" + action, user);
  }

  static void rest(String user, String path) throws Exception {
    assertEquals("done", get("/rest/glossary/1.0/terms/" + path, user), path);
  }

  @Test
  void spaceSettingsNeedTheSpaceAdministrator() throws Exception {
    String settings = screen("glossaryAdmin.action?key=DS", "spaceadmin");
    assertTrue(settings.contains("settings of space DS") && settings.contains("<dd>whole-word</dd>"), settings);
    assertTrue(settings.contains("<ul><li>DS: Demonstration Space</li></ul>"), "only the global spaces: " + settings);
    assertTrue(screen("glossaryAdmin.action?key=DS", "user").contains(DENIED));
    assertTrue(screen("glossaryAdmin.action?key=DS", null).contains(DENIED));
  }

  @Test
  void managerScreensAndItemsFollowTheGlossaryManagers() throws Exception {
    assertTrue(screen("glossaryConfigureDomains.action", "admin").contains("Multiple domains a term: false"));
    assertTrue(screen("glossaryConfigureDomains.action", "user").contains(DENIED));
    assertTrue(screen("glossaryMetricsDashboard.action", "spaceadmin").contains(DENIED));
    assertFalse(get("/webitems?spaceKey=DS", "user").contains("Glossary domains"));
    rest("admin", "managers?managers=nobody,%20confluence-users");
    try {
      assertFalse(screen("glossaryConfigureDomains.action", "user").contains(DENIED));
      assertTrue(get("/webitems?spaceKey=DS", "user").contains("glossaryConfigureDomains.action\">Glossary domains</a>"));
    } finally {
      rest("admin", "managers?managers=");
    }
    assertTrue(screen("glossaryConfigureDomains.action", "user").contains(DENIED));
  }

  @Test
  void deleteConfirmationsRefuseWhatTermsStillUse() throws Exception {
    String cant = "can't be deleted";
    assertTrue(screen("deleteDomain.action?domainId=1", "admin").contains(cant));
    assertFalse(screen("deleteDomain.action?domainId=99", "admin").contains(cant));
    assertTrue(screen("deleteLanguage.action?languageId=2", "admin").contains(cant));
    assertFalse(screen("deleteLanguage.action?languageId=3", "admin").contains(cant));
    assertTrue(screen("deleteStatus.action?statusId=3", "admin").contains("Status 3 " + cant), "two accepted statuses stay");
    StatusStore.createNewStatusFromBean(host.get(ActiveObjects.class), new StatusBean("Reviewed", "r", "#000000", true));
    assertTrue(screen("deleteStatus.action?statusId=3", "admin").contains("Delete status 3?"));
    assertTrue(screen("deleteStatus.action?statusId=2", "admin").contains(cant), "Proposed is the terms' status");
  }

  @Test
  void glossaryDashboardNeedsALicenceThenASignIn() throws Exception {
    assertTrue(screen("glossaryView.action", "user").contains(NOTICE));
    licence(EXPIRED);
    assertTrue(screen("glossaryView.action", "user").contains(NOTICE));
    licence(VALID);
    assertTrue(screen("glossaryView.action", null).contains(DENIED));
    rest("admin", "config/defaultspace?defaultspace=DS");
    // The host renders the create-from-template macro as an unknown-macro span. Confluence ships
    // that macro and renders it as a create-from-template button instead.
    String view = screen("glossaryView.action", "user");
    for (String shown : new String[] {"<li>Common</li>", "<li>Deutsch</li>", "<li>Proposed</li>", "<span class=\"unknown-macro\">create-from-template</span>"})
      assertTrue(view.contains(shown), shown + " in " + view);
    assertTrue(view.contains("Glossary manager: false") && screen("glossaryView.action", "admin").contains("Glossary manager: true"));
  }

  @Test
  void termPageRunsTheTermInfoAndTranslationsMacros() throws Exception {
    String unlicensed = get("/pages/" + widget, "user");
    assertTrue(unlicensed.contains(NOTICE) && unlicensed.contains("glossary-term-translations"), unlicensed);
    licence(VALID);
    GTerm term = host.get(ActiveObjects.class).find(GTerm.class, "PAGE_ID = ?", widget)[0];
    assertTrue(screen("addTermTranslationsAction.action?termId=" + term.getId() + "&pageId=" + widget + "&translationPageIds=" + gadget, "admin")
        .contains("saved"));
    String view = get("/pages/" + widget, "user");
    for (String shown : new String[] {"<dd>Proposed</dd>", "<dd>Common</dd>", "<dd>Deutsch</dd>", "<dd>gizmo</dd>",
        "Reviewer: false. Author: true.", ">Gadget</a> English"})
      assertTrue(view.contains(shown), shown + " in " + view);
    assertFalse(view.contains(NOTICE));
    assertTrue(get("/pages/" + widget, "admin").contains("Reviewer: true."), "confluence-administrators review");
  }

  @Test
  void termViewsShowOnTheMetricsDashboard() throws Exception {
    long sprocket = page("Sprocket", "<p>A wheel.</p>", "language", "1");
    licence(VALID);
    get("/pages/" + sprocket, "user");
    assertEquals(200, http.post("/pages/" + sprocket + "/update", "os_username", "user", "title", "Sprocket").status());
    get("/pages/" + sprocket, "admin");
    ActiveObjects ao = host.get(ActiveObjects.class);
    long term = ao.find(GTerm.class, "PAGE_ID = ?", sprocket)[0].getId();
    Date last = ao.find(GTMetric.class, Query.select().where("TERM_ID = ?", term).order("LAST_VIEWED_DATE DESC"))[0].getLastViewedDate();
    assertEquals(last, TermMetricStore.getAllGTermsMetrics(ao, 0, host.get(PageManager.class)).get(term).getLastViewedDate(), "the newest view");
    String row = screen("glossaryMetricsDashboard.action", "admin").split(">Sprocket</a>")[1].split("</tr>")[0];
    assertTrue(row.contains("<td>2</td>") && row.contains("user ") && row.contains("admin "), "both versions' views and viewers: " + row);
    assertEquals(200, http.post("/pages/" + sprocket + "/remove", "os_username", "user").status());
    assertFalse(screen("glossaryMetricsDashboard.action", "admin").contains("Sprocket"), "a removed page's term is not listed");
  }

  @Test
  void listTermsMacroCountsTheSpaceTerms() throws Exception {
    assertTrue(get("/pages/" + index, "user").contains(NOTICE));
    licence(VALID);
    String list = get("/pages/" + index, "user");
    for (String shown : new String[] {"Space: DS.", "Counted: true.", "<li>Proposed: 2</li>", "<li>Common: 2</li>", "<li>English: 1</li>", "<li>Deutsch: 1</li>"})
      assertTrue(list.contains(shown), shown + " in " + list);
  }

  @Test
  void webItemsShowWhereTheirConditionsPass() throws Exception {
    String stats = "<a href=\"/plugins/glossary/displayGlossaryStats.action\">Glossary statistics</a>\n";
    assertEquals(stats, get("/webitems?spaceKey=DS", "user"));
    String admin = get("/webitems?spaceKey=DS", "admin"), spaceAdmin = get("/webitems?spaceKey=DS", "spaceadmin");
    assertTrue(admin.contains(stats) && admin.contains("glossaryAdmin.action?key=DS\">Glossary settings</a>")
        && admin.contains("Glossary control panel") && admin.contains("Glossary user metrics"), admin);
    assertTrue(spaceAdmin.contains("Glossary highlight settings") && !spaceAdmin.contains("Glossary control panel"), spaceAdmin);
    assertFalse(admin.contains(">Glossary</a>"), "CheckLicense hides the glossary without a licence");
    licence(VALID);
    assertTrue(get("/webitems?spaceKey=DS", "user").contains("glossaryView.action\">Glossary</a>"));
    rest("spaceadmin", "config/space/enablehigh?spaceKey=DS&enable=disabled");
    assertFalse(get("/webitems?spaceKey=DS", "spaceadmin").contains("Glossary highlight settings"));
    rest("admin", "config/permissions?groups=,confluence-administrators");
    assertFalse(get("/webitems?spaceKey=DS", "user").contains("Glossary"), "granted groups only");
    assertTrue(get("/webitems?spaceKey=DS", "admin").contains("Glossary statistics"));
    rest("admin", "config/permissions?groups=");
    rest("spaceadmin", "config/space/enablecreation?spaceKey=DS&enable=disabled");
    assertEquals("", get("/webitems?spaceKey=DS", "user"), "a disabled space hides its glossary items");
    rest("spaceadmin", "config/space/enablecreation?spaceKey=DS&enable=enabled");
    rest("spaceadmin", "config/space/enablehigh?spaceKey=DS&enable=enabled");
  }

  @Test
  void metadataPanelWritesTheSettingsOfThePageSpace() throws Exception {
    rest("spaceadmin", "highlight/color?gLocation=DS&color=%23123456");
    String view = get("/pages/" + gadget, "user");
    for (String meta : new String[] {"highlight-method\" content=\"whole-word\"", "highlight-color\" content=\"#123456\"",
        "page-nb\" content=\"10\"", "indexPage\" content=\"" + index + "\""})
      assertTrue(view.contains("<meta name=\"w-glossary-" + meta + ">"), meta + " in " + view);
  }
}
