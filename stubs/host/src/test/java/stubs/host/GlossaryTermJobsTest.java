/*
 * Tests the glossary plugin's term jobs end to end over HTTP: page creation and page actions, REST
 * listing and search, the status workflow, translation import and index rebuilds. One Host is
 * started for the whole class, with two sources created and the owner and source meta fields
 * switched on. The tests then check results both through REST answers and directly in the GTerm
 * rows read from ActiveObjects.
 */
package stubs.host;

import static org.junit.jupiter.api.Assertions.*;

import com.alroro.atlassian.confluence.glossary.dao.*;
import com.alroro.atlassian.confluence.glossary.model.*;
import com.alroro.atlassian.confluence.glossary.rest.Domain.*;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.source.*;
import com.alroro.atlassian.confluence.glossary.rest.workflow.*;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.*;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.*;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.message.I18nResolver;
import java.util.*;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.*;

/** The glossary's term jobs through the stand-in host, and the rules they rest on. */
class GlossaryTermJobsTest {
  /**
   * Every rest() path is appended to R. ALL sets every filter to -1 and ends with "spaceKey=", so
   * callers append the space key last.
   */
  static final String R = "/rest/glossary/1.0/terms", BP = "com.alroro.atlassian.confluence.wglossary:glossary-term",
      ALL = "&statusId=-1&domainId=-1&languageId=-1&startIndex=0&spaceKey=";
  static Host host;
  static Http http;
  static ActiveObjects ao;

  @BeforeAll
  static void start() throws Exception {
    host = Host.start(0);
    http = new Http(host);
    ao = host.get(ActiveObjects.class);
    for (String name : List.of("ISO", "DIN")) GlossarySourceStore.createNewSourceFromBean(ao, new GlossarySourceBean(null, name, true));
    // Owner and source fields stay on by default. A test that switches them off, as the blueprint
    // test does, switches them back on before it ends.
    meta(true);
  }

  @AfterAll
  static void stop() throws Exception {
    host.stop();
  }

  static void meta(boolean on) throws Exception {
    rest("admin", "/meta/owner?owner=" + on);
    rest("admin", "/meta/source?source=" + on);
  }

  static void space(String key) {
    Space space = host.get(SpaceManager.class).createSpace(key, key, SpaceType.GLOBAL);
    space.addPermission(Permission.VIEW, "confluence-users");
    space.addPermission(Permission.EDIT, "confluence-users");
  }

  /** A page made by admin from the glossary-term blueprint (a plain page when fields is null); its id. */
  static long page(String space, String title, String... fields) throws Exception {
    List<String> form = new ArrayList<>(List.of("os_username", "admin", "spaceKey", space, "title", title, "body", "<p>" + title + "</p>"));
    if (fields != null) form.addAll(List.of(fields)); // the first "domain" wins
    // With fields null, neither the blueprint nor the default domain is sent, so the page is a
    // plain page.
    if (fields != null) form.addAll(List.of("blueprint", BP, "domain", "1"));
    Http.Answer a = http.post("/pages/create", form.toArray(new String[0]));
    assertEquals(200, a.status(), a.body());
    Thread.sleep(3);
    return a.json().get("id").getLongValue();
  }

  static void act(long page, String op, String... form) throws Exception {
    List<String> all = new ArrayList<>(List.of("os_username", "admin"));
    all.addAll(List.of(form));
    assertEquals(200, http.post("/pages/" + page + "/" + op, all.toArray(new String[0])).status());
  }

  static String rest(String user, String path) throws Exception {
    return http.get(Http.as(user, R + path)).body();
  }

  static JsonNode json(String user, String path) throws Exception {
    return new ObjectMapper().readTree(rest(user, path));
  }

  /** The names of a term list or of the "terms" of a TermsListBean, or the texts of a list. */
  static List<String> names(JsonNode node) {
    List<String> names = new ArrayList<>();
    // Each element is either a text node (a plain list of strings) or an object whose "name" is
    // read.
    for (JsonNode t : node.isArray() ? node : node.get("terms")) names.add(t.isTextual() ? t.getTextValue() : t.get("name").getTextValue());
    return names;
  }

  static List<String> list(String path) throws Exception {
    return names(json("user", path));
  }

  /**
   * Gives null when no row has this page id. With duplicate rows, as in the rebuild test, it gives
   * the first row found.
   */
  static GTerm term(long pageId) {
    GTerm[] found = ao.find(GTerm.class, "PAGE_ID = ?", pageId);
    return found.length == 0 ? null : found[0];
  }

  @Test
  void installSeedsTheDefaultsOnce() {
    // The same checks run before and after a second install event, so a repeated install must not
    // add a second language, domain, status or config row.
    for (int round = 0; round < 2; round++) {
      if (round == 1) host.get(EventPublisher.class).publish(new PluginInstallEvent());
      assertEquals(List.of("English", "Deutsch", "Français", "Español"), GlossaryLanguageStore.getAllLanguages(ao).stream().map(l -> l.getName()).toList());
      assertEquals(1, GlossaryDomainStore.getDomains(ao).stream().filter(d -> d.getName().equals("Common")).count());
      assertEquals(List.of("Needs work:false", "Proposed:true", "Approved:true"),
          StatusStore.getAllStatus(ao).stream().map(s -> s.getName() + ":" + s.isAccepted()).toList());
      assertEquals("confluence-administrators", host.get(BandanaManager.class)
          .getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers"));
      for (String key : List.of("WGLOSSARYGLOBAL8CONFIG", "DS", "~user"))
        assertEquals(key.equals("~user") ? 0 : 1, ao.count(GTConfig.class, "SPACE_KEY = ?", key), key);
      assertEquals(1, ao.count(GTMetaConfig.class));
    }
  }

  @Test
  void blueprintPageStoresItsTermAndKeepsItInStep() throws Exception {
    space("GA");
    space("GB");
    meta(false);
    long plain = page("GA", "Quokka", "language", "2", "owner", "user", "source", "2");
    meta(true);
    long id = page("GA", "Widget // EN", "domain", "1,1", "language", "2", "synonyms", "gadget, gizmo",
        "abbreviations", "WDG", "forms", "widgets", "label", "tech,hw", "owner", "user", "source", "2");
    assertEquals("null 0 1", term(plain).getOwnerName() + " " + term(plain).getSourceId() + " " + term(page("GA", "Lemur")).getSourceId());
    JsonNode t = json("user", "?displayOrder=chrono&startIndex=0&spaceKey=GA").get("terms").get(1);
    assertEquals("Widget Deutsch Proposed [Common] [gadget, gizmo] [WDG] [widgets] user 2", t.get("name").getTextValue() + " "
        + t.get("language").getTextValue() + " " + t.get("status").get("name").getTextValue() + " " + names(t.get("secondaryDomains"))
        + " " + names(t.get("synonyms")) + " " + names(t.get("abbreviations")) + " " + names(t.get("forms")) + " "
        + t.get("ownerName").getTextValue() + " " + t.get("source"));
    assertEquals(Set.of("tech", "hw"), Set.copyOf(names(t.get("labels"))));

    act(id, "update", "title", "Gadget // EN");
    assertEquals("Gadget:g", term(id).getName() + ":" + term(id).getLetter());
    act(id, "move", "spaceKey", "GB");
    assertEquals("GB", term(id).getSpaceKey());
    act(id, "trash");
    assertFalse(term(id).getActive());
    assertEquals(List.of(), list("?displayOrder=alpha&startIndex=0&spaceKey=GB"));
    act(id, "restore");
    assertEquals(List.of("Gadget"), list("?displayOrder=alpha&startIndex=0&spaceKey=GB"));
    act(id, "remove");
    assertNull(term(id));
  }

  @Test
  void termListingAndSearch() throws Exception {
    space("GL");
    page("GL", "Alphorn", "synonyms", "first, prime");
    page("GL", "betamax", "language", "2", "abbreviations", "BTX");
    page("GL", "Éclairage", "language", "3", "forms", "eclairs");
    page("GL", "7seas", "source", "2");
    assertEquals(List.of("7seas", "Éclairage", "betamax", "Alphorn"), list("?displayOrder=chrono&startIndex=0&spaceKey=GL"));
    assertEquals(List.of("7seas", "Alphorn", "betamax", "Éclairage"), list("?displayOrder=alpha&startIndex=0&spaceKey=GL"));
    assertEquals(List.of("betamax", "Alphorn"), list("?displayOrder=chrono&startIndex=2&spaceKey=GL"));
    assertEquals(List.of("Éclairage"), list("?displayOrder=alpha&startIndex=3&spaceKey=GL"));
    assertEquals(List.of(), list("?displayOrder=alpha&startIndex=9&spaceKey=GL"), "a start past the rows is an empty page");
    assertEquals(List.of("7seas", "Alphorn"), list("/search?displayOrder=chrono" + ALL.replace("languageId=-1", "languageId=1") + "GL"));
    assertEquals(List.of("betamax"), list("/search/letter?letter=b&displayOrder=alpha" + ALL + "GL"));
    assertEquals(List.of("Alphorn"), list("/search/term?termName=alph"));
    assertEquals(List.of(), list("/search/term?termName=lph"), "a name search matches the start");
    for (String q : List.of("lph", "prime", "BTX", "eclairs"))
      assertEquals(1, list("/fullsearch/term?spaceKey=GL&termName=" + q).size(), q);
    List<String> bySource = list("/search/sourcefield?sourceId=2");
    assertTrue(bySource.contains("7seas") && !bySource.contains("Alphorn"));
    JsonNode lists = json(null, "/highlight?spaceKey=GL");
    assertTrue(names(lists.get("mainList")).containsAll(List.of("Alphorn", "first", "prime", "eclairs", "7seas")));
    assertTrue(names(lists.get("secondaryList")).contains("Éclairage") && names(lists.get("thirdList")).contains("BTX"));
    JsonNode common = json("user", "/highlight/domains").get(0);
    assertTrue(names(common.get("terms")).contains("betamax") && names(common.get("secondaryTerms")).contains("prime"));

    space("GD");
    act(page("GD", "Longdef"), "update", "body", "<p>First.</p><p>" + "x".repeat(700) + "</p>");
    for (String mode : List.of("first", "default")) {
      rest("admin", "/config/dashboard/termcontent?termContent=" + mode);
      String definition = json("user", "?displayOrder=chrono&startIndex=0&spaceKey=GD").get("terms").get(0).get("definition").getTextValue();
      assertTrue(definition.startsWith("<p>First.</p>") && !definition.contains("xxx"), mode + ": the first paragraph of a long body");
    }
    rest("admin", "/config/dashboard/termcontent?termContent=none");
  }

  @Test
  void filtersCombineAndMinusOneMeansNone() throws Exception {
    space("GF");
    GlossaryDomainStore.createNewDomainFromBean(ao, new GlossaryDomainBean("Second", "d", "#000000"));
    page("GF", "Fa");
    page("GF", "Fb", "domain", "2,1", "language", "2");
    TermStore.updateTermStatus(ao, term(page("GF", "Fc", "domain", "2,11")).getId(), 3);
    // Each key is statusId/domainId/languageId, with -1 meaning no filter. For example, "3/2/1"
    // asks for status 3, domain 2 and language 1, and expects only Fc.
    Map<String, List<String>> cases = Map.of("-1/-1/-1", List.of("Fa", "Fb", "Fc"), "-1/-1/2", List.of("Fb"), "3/-1/-1", List.of("Fc"),
        "3/2/1", List.of("Fc"), "-1/2/2", List.of("Fb"), "2/-1/1", List.of("Fa"), "-1/1/-1", List.of("Fa", "Fb"), "2/1/2", List.of("Fb"));
    rest("admin", "/config/enableMultiDomains?multi=true");
    for (String order : List.of("chrono", "alpha")) {
      for (Map.Entry<String, List<String>> c : cases.entrySet()) {
        String[] f = c.getKey().split("/");
        assertEquals(c.getValue(), list("/search?startIndex=0&spaceKey=GF&displayOrder=" + order + "&statusId=" + f[0]
            + "&domainId=" + f[1] + "&languageId=" + f[2]), order + " " + c.getKey());
      }
      assertEquals(List.of(), list("/search?startIndex=0&spaceKey=GF&displayOrder=" + order), "missing ids are 0");
    }
    assertEquals(2, json("user", "/search?displayOrder=alpha&startIndex=0&spaceKey=GF&statusId=-1&domainId=1&languageId=-1").get("total").getIntValue(),
        "the total counts the terms kept, not the secondary 11 for 1");
    assertEquals(List.of(), list("/search?displayOrder=alpha&startIndex=9&spaceKey=GF&statusId=-1&domainId=1&languageId=-1"));
    TermsListBean byLetter = TermStore.getTermsByQueryAndLetterAlphaOrder(ao, "GF", 5, null, 1, -1, "F", "NAME", host.get(I18nResolver.class));
    assertEquals("2 []", byLetter.getTotal() + " " + byLetter.getTerms());
    rest("admin", "/config/enableMultiDomains?multi=false");
    assertEquals(List.of("Fa", "Fb", "Fc"), list("/search?displayOrder=chrono" + ALL.replace("domainId=-1", "domainId=1") + "GF"),
        "without multi-domains the LIKE also takes the secondary 11 for 1");
  }

  @Test
  void letterGroups() throws Exception {
    space("GX");
    for (String name : List.of("axle", "Ähnlich", "Émile", "ñandu", "42nd", "Zed")) page("GX", name, "language", name.equals("Ähnlich") ? "2" : "1");
    Map<String, List<String>> groups = Map.of("a", List.of("axle", "Ähnlich"), "A", List.of("axle", "Ähnlich"), "e", List.of("Émile"),
        "n", List.of("ñandu"), "0", List.of("42nd"), "z", List.of("Zed"), "b", List.of());
    for (Map.Entry<String, List<String>> g : groups.entrySet())
      assertEquals(g.getValue(), list("/search/letter?displayOrder=alpha&letter=" + g.getKey() + ALL + "GX"), g.getKey());
    assertEquals(List.of("Ähnlich", "axle"), list("/search/letter?displayOrder=chrono&letter=a" + ALL + "GX"));
    assertEquals(List.of("Ähnlich"), list("/search/letter?displayOrder=alpha&letter=a" + ALL.replace("languageId=-1", "languageId=2") + "GX"));
  }

  @Test
  void termEditingWorkflowAndIndexPage() throws Exception {
    space("GE");
    long page = page("GE", "Editable"), id = term(page).getId();
    assertEquals("done", rest("user", "/term/update/" + id + "?languageId=3&domainsId=1,1&synonyms=s1&abbreviations=A1&forms=f1&sourceId=2&owner=spaceadmin"));
    GTerm t = term(page);
    assertEquals("3 1 1 s1 A1 f1 spaceadmin 2", t.getLanguageId() + " " + t.getDomainId() + " " + t.getSecDomainsIds() + " " + t.getSynonyms()
        + " " + t.getAbbreviations() + " " + t.getForms() + " " + t.getOwnerName() + " " + t.getSourceId());
    rest("user", "/term/update/" + id + "?languageId=3&domainsId=1");
    assertNull(term(page).getSecDomainsIds());
    host.get(SpaceManager.class).createSpace("GV", "GV", SpaceType.GLOBAL).addPermission(Permission.VIEW, "confluence-users");
    long viewOnly = page("GV", "Viewonly");
    assertEquals("Permission denied", rest("user", "/term/update/" + term(viewOnly).getId() + "?languageId=3&domainsId=1"), "user may not edit the page");
    assertEquals(1, term(viewOnly).getLanguageId());

    String[][] steps = {{"next", "2", "Approved"}, {"previous", "3", "Proposed"}, {"reject", "2", "Needs work"}, {"next", "1", "Proposed"}};
    for (String[] s : steps) {
      String path = "/term/status/" + s[0] + "/" + id + "?spaceKey=GE&comment=" + s[0] + "&currentStatusId=" + s[1];
      assertEquals("Permission denied " + s[1], rest("spaceadmin", path) + " " + term(page).getStatusId(), "spaceadmin is no reviewer");
      JsonNode to = json("admin", path);
      assertEquals(s[2] + " " + to.get("id").getLongValue(), to.get("name").getTextValue() + " " + term(page).getStatusId());
    }
    assertEquals(List.of("next Proposed>Approved admin", "previous Approved>Proposed admin", "reject Proposed>Needs work admin",
        "next Needs work>Proposed admin"), StatusLogStore.getStatusLogByTermId(ao, id).stream().map(l -> l.getComment() + " "
        + l.getFromStatus().getName() + ">" + l.getToStatus().getName() + " " + l.getCreatorName()).toList());
    // no step before the reject status: refused, nothing changed or logged
    assertEquals(400, http.get(Http.as("admin", R + "/term/status/previous/" + id + "?spaceKey=GE&comment=x&currentStatusId=1")).status());
    assertEquals("2 4", term(page).getStatusId() + " " + StatusLogStore.getStatusLogByTermId(ao, id).size());

    // the space's first blueprint page made its index page "Terms"
    assertEquals(host.get(PageManager.class).getPage("GE", "Terms").getId() + "", rest("user", "/blueprint/index?spaceKey=GE"));
  }

  @Test
  void workflowOrderEndsAtTheFirstAndLastAcceptedStatus() {
    assertEquals("null null Approved Proposed", StatusStore.getNextStatus(ao, 3L) + " " + StatusStore.getPreviousStatus(ao, 2L) + " "
        + StatusStore.getNextStatus(ao, 2L).getName() + " " + StatusStore.getNextStatus(ao, 1L).getName());
  }

  @Test
  void translationsImportAndDelete() throws Exception {
    space("GT");
    long hund = page("GT", "Hund"), dog = page("GT", "Dog // EN"), chien = page("GT", "Chien");
    host.get(BandanaManager.class).setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary.import.translations"),
        "translations", Map.of("Hund", new TermTranslationsImport("GT", "Dog,Chien,Nobody"), "Chien", new TermTranslationsImport("GT", "Hund")));
    assertEquals("done", rest("user", "/import/translations"));
    assertEquals(Set.of(dog + "", chien + ""), Set.of(term(hund).getTranslations().split(",")), "Dog is found by its term name");
    assertEquals(hund + "", term(chien).getTranslations());

    assertEquals("Permission denied", http.delete(R + "/translation/" + hund + "/" + chien + "?os_username=user").body());
    assertEquals(hund + "", term(chien).getTranslations());
    assertEquals("done", http.delete(R + "/translation/" + hund + "/" + chien + "?os_username=admin").body());
    assertEquals(dog + " ", term(hund).getTranslations() + " " + term(chien).getTranslations());
    rest("user", "/import/translations");
    act(hund, "remove");
    assertEquals("", term(chien).getTranslations(), "a removed term leaves the translations of the terms it lists");

    // The cast passes a null varargs array, so page() sends no blueprint and the page gets no
    // term.
    long katze = page("GT", "Katze", (String[]) null);
    host.get(BandanaManager.class).setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary.import.translations"),
        "translations", Map.of("Chien", new TermTranslationsImport("GT", "Katze")));
    rest("user", "/import/translations");
    assertEquals(katze + "", term(chien).getTranslations());
    Http.Answer a = http.get(Http.as("user", "/plugins/glossary/getTermDefinition.action?term=Chien&spaceKey=GT&pageId=" + chien));
    assertTrue(a.status() == 200 && a.body().contains(">Chien</a>"), "a translation page without a term is skipped");
  }

  @Test
  void indexRebuildAndLabelledPages() throws Exception {
    space("GI");
    List<Long> labelled = List.of(page("GI", "Idx one", (String[]) null), page("GI", "Idx two", (String[]) null));
    PageManager pages = host.get(PageManager.class);
    for (long id : labelled) host.get(LabelManager.class).addLabel(pages.getPage(id), new Label("idxlabel"));
    assertEquals("Permission denied", rest("user", "/advanced/rebuild/index?label=idxlabel"));
    assertNull(term(labelled.get(0)));
    assertEquals("done", rest("admin", "/advanced/rebuild/index?label=idxlabel"));
    for (long id : labelled) assertEquals("1 1 2", term(id).getLanguageId() + " " + term(id).getDomainId() + " " + term(id).getStatusId());
    assertEquals("done", rest("admin", "/advanced/removefrom/index?label=idxlabel"));
    assertNull(term(labelled.get(1)));

    long gone = page("GI", "Gone"), binned = page("GI", "Binned"), twice = page("GI", "Twice");
    pages.removePage(pages.getPage(gone));
    pages.getPage(binned).setDeleted(true);
    TermStore.createTerm(ao, new TermBean("Twice", twice, "GI", 1, 1, 2L, "admin", new Date(), "t", null, 0));
    assertEquals("Permission denied", rest("spaceadmin", "/rebuild/index"));
    assertEquals(2, ao.count(GTerm.class, "PAGE_ID = ?", twice));
    assertEquals("done", rest("admin", "/rebuild/index"));
    assertNull(term(gone));
    assertFalse(term(binned).getActive());
    assertEquals(1, ao.count(GTerm.class, "PAGE_ID = ?", twice));
  }
}
