// Tests of the glossary's settings, domains, languages, sources, workflow statuses and exports,
// each through the stand-in host (not Confluence) as the glossary's descriptor joins the part.
package stubs.host;

import static org.junit.jupiter.api.Assertions.*;

import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlossaryConfigJobsTest {
  private static final String BLUEPRINT = "com.alroro.atlassian.confluence.wglossary:glossary-term";
  private Host host;
  private Http http;

  @BeforeEach
  void start() throws Exception {
    host = Host.start(0);
    http = new Http(host);
  }

  @AfterEach
  void stop() throws Exception {
    host.stop();
  }

  /** A call to the glossary's REST module as this user (null: anonymous). */
  private Http.Answer call(String method, String user, String path, String json) throws Exception {
    return http.json(method, Http.as(user, "/rest/glossary/1.0/" + path), json);
  }

  private String get(String user, String path) throws Exception {
    return call("GET", user, path, null).body();
  }

  private JsonNode json(String method, String path, String json) throws Exception {
    return call(method, "admin", path, json).json();
  }

  private JsonNode get(String path) throws Exception {
    return json("GET", path, null);
  }

  private void set(String user, String... paths) throws Exception {
    for (String path : paths) assertEquals("done", get(user, path).toLowerCase(), path);
  }

  private void delete(String path) throws Exception {
    assertEquals(200, call("DELETE", "admin", path, null).status(), path);
  }

  private void move(String path, String json) throws Exception {
    assertEquals(200, call("POST", "admin", path, json).status(), path);
  }

  private long page(String user, String space, String title, String... fields) throws Exception {
    return http.post("/pages/create?os_username=" + user + "&spaceKey=" + space + "&title=" + title, fields).json().get("id").getLongValue();
  }

  /** A term page in DS from the glossary-term blueprint, with these wizard fields. */
  private void term(String title, String body, String... fields) throws Exception {
    List<String> all = new ArrayList<>(List.of("blueprint", BLUEPRINT, "body", body));
    all.addAll(List.of(fields));
    page("admin", "DS", title, all.toArray(new String[0]));
  }

  /** The w-glossary-* meta tags that the page's web panel writes for the highlight script. */
  private Map<String, String> meta(long pageId) throws Exception {
    Map<String, String> tags = new HashMap<>();
    Matcher m = Pattern.compile("<meta name=\"w-glossary-([^\"]+)\" content=\"([^\"]*)\">").matcher(http.get("/pages/" + pageId + "?os_username=admin").body());
    while (m.find()) tags.put(m.group(1), m.group(2));
    tags.keySet().removeAll(List.of("page-nb", "indexPage"));
    return tags;
  }

  private String reviewers() {
    return (String) host.get(BandanaManager.class).getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers");
  }

  /** The names in a JSON list (or in its member list), "(off)" marking a disabled source. */
  private static List<String> names(JsonNode list) {
    List<String> names = new ArrayList<>();
    list.forEach(n -> names.add(n.isTextual() ? n.getTextValue() : n.get("name").getTextValue() + (n.has("status") && !n.get("status").getBooleanValue() ? "(off)" : "")));
    return names;
  }

  private List<String> names(String path) throws Exception {
    return names(get(path));
  }

  private List<String> highlighted() throws Exception {
    List<String> names = names(get("terms/highlight?spaceKey=DS").get("mainList"));
    Collections.sort(names);
    return names;
  }

  @Test
  void highlightAndDisplaySettingsReachThePagesMetaTags() throws Exception {
    long p = page("admin", "DS", "Plain");
    set("admin", "terms/highlight/method/partial", "terms/config/displayorder?order=alpha", "terms/config/enableMultiDomains?multi=true",
        "terms/config/enableLanguages?enable=true", "terms/highlight/color?color=green&gLocation=W8GLOSSARYGLOBAL");
    set("spaceadmin", "terms/highlight/color?color=red&gLocation=DS", "terms/highlight/bgcolor?bgcolor=black&gLocation=DS",
        "terms/highlight/sensitivecase?sensitivecase=true&gLocation=DS", "terms/highlight/auto?auto=true&gLocation=DS",
        "terms/highlight/autoHover?auto=true&gLocation=DS", "terms/config/space/enablehigh?spaceKey=DS&enable=disabled");
    assertEquals(Map.of("highlight-method", "partial", "display-order", "alpha", "multi-domains", "true", "disable-languages", "true",
        "highlight-color", "red", "highlight-bg-color", "black", "highlight-sensitive-case", "true", "auto-highlight", "true",
        "highlight-auto-hover", "true", "disabled-hspaces", "disabled"), meta(p));
    set("admin", "terms/config/advanced/resethighlight?spaces=DS"); // the space takes the global look again
    Map<String, String> tags = meta(p);
    assertEquals(List.of("green", "#B3D4FF", "false"), List.of(tags.get("highlight-color"), tags.get("highlight-bg-color"), tags.get("auto-highlight")));
    set("spaceadmin", "terms/highlight/color?color=red&gLocation=DS");
    set("admin", "terms/config/advanced/resethighlightforall");
    assertEquals("green", meta(p).get("highlight-color"));
  }

  @Test
  void listSettingsReachTheListingAndTheHighlightLists() throws Exception {
    term("Alpha", "<p>First <b>letter</b></p>", "domain", "1", "synonyms", "alf");
    page("user", "~user", "Beta", "blueprint", BLUEPRINT, "domain", "1");
    assertEquals("Done", get("admin", "terms/config/highlight/excludes?excludes=Alpha,alf"));
    assertEquals(List.of("Beta"), highlighted());
    delete("terms/config/highlight/exclude/ALPHA");
    assertEquals(List.of("Alpha", "Beta"), highlighted());
    set("spaceadmin", "terms/config/space/highfrom?spaceKey=DS&spaces=~user");
    assertEquals(List.of("Beta"), highlighted());
    set("admin", "terms/config/dashboard/pagenb?number=1", "terms/config/dashboard/termcontent?termContent=title");
    JsonNode listing = get("terms?displayOrder=alpha");
    assertEquals(List.of(2, 1, ""), List.of(listing.get("total").getIntValue(), listing.get("terms").size(), listing.get("terms").get(0).get("definition").getTextValue()));
    set("admin", "terms/config/dashboard/termcontent?termContent=first");
    assertTrue(get("terms?displayOrder=alpha").get("terms").get(0).get("definition").getTextValue().contains("letter"));
  }

  @Test
  void accessSettingsReachThePermissionChecksTheBlueprintAndTheReviewers() throws Exception {
    assertEquals("Permission denied", get("user", "terms/meta/details"));
    set("admin", "terms/managers?managers=confluence-users");
    set("user", "terms/meta/owner?owner=true", "terms/meta/source?source=true"); // a glossary manager now
    assertTrue(get("user", "terms/meta/details").endsWith("\"ownerEnabled\":true,\"sourceEnabled\":true}"));
    ActiveObjects ao = host.get(ActiveObjects.class);
    assertFalse(TermMetaConfigStore.getTermConfigBySpaceKey(ao, "DS").isOwnerEnabled()); // a space's first lookup stores its row
    TermMetaConfigStore.updateTermMetaConfigOwner(ao, "DS", true);
    assertTrue(TermMetaConfigStore.getTermConfigBySpaceKey(ao, "DS").isOwnerEnabled());
    set("admin", "terms/managers?managers=");
    assertEquals("Permission denied", get("user", "terms/meta/details"));
    json("POST", "sources", "{\"name\":\"Wiki\"}");
    term("Alpha", "", "domain", "1", "owner", "user");
    JsonNode stored = get("terms?displayOrder=alpha").get("terms").get(0);
    assertEquals("user 1", stored.get("ownerName").getTextValue() + " " + stored.get("source"));

    assertEquals("confluence-administrators", reviewers()); // seeded at install
    set("admin", "terms/reviewers?reviewers=g1,g2");
    delete("terms/reviewers/g1");
    assertEquals("confluence-administrators,g2", reviewers());

    assertTrue(statsShown("user"));
    set("admin", "terms/config/permissions?groups=confluence-administrators");
    assertEquals(List.of(false, true), List.of(statsShown("user"), statsShown("admin")));
    set("spaceadmin", "terms/config/space/enablecreation?spaceKey=DS&enable=disabled");
    assertFalse(statsShown("admin"));
  }

  /** Whether DS shows this user its glossary link, whose condition reads the permissions and the space's creation setting. */
  private boolean statsShown(String user) throws Exception {
    return http.get("/webitems?spaceKey=DS&os_username=" + user).body().contains("Glossary statistics");
  }

  @Test
  void defaultSpacesAndRestore() throws Exception {
    ActiveObjects ao = host.get(ActiveObjects.class);
    set("admin", "terms/config/defaultspace?defaultspace=DS");
    assertEquals("DS", TermConfigStore.getGlobalTermConfig(ao).getDefaultSpace());
    set("admin", "terms/config/defaultspace?defaultspace=none");
    assertNull(TermConfigStore.getGlobalTermConfig(ao).getDefaultSpace());
    // a space configured later starts from the default config space
    set("spaceadmin", "terms/highlight/color?color=red&gLocation=DS");
    set("admin", "terms/config/defaultconfigspace?defaultconfigspace=DS");
    set("user", "terms/highlight/auto?auto=true&gLocation=~user");
    assertEquals("red", meta(page("user", "~user", "Mine")).get("highlight-color"));
    set("admin", "terms/config/defaultconfigspace?defaultconfigspace=none");
    assertNull(TermConfigStore.getExistingDefaultSpaceTermConfigSpaceKey(ao));

    set("admin", "terms/highlight/method/partial");
    delete("terms/config/restore");
    assertNull(reviewers());
    assertEquals("whole-word", meta(page("admin", "DS", "Plain")).get("highlight-method"));
  }

  @Test
  void settingsRefuseWhoMayNotChangeThem() throws Exception {
    for (String path : List.of("terms/highlight/method/x", "terms/config/displayorder?order=x", "terms/managers?managers=confluence-users",
        "terms/reviewers?reviewers=x", "terms/meta/owner?owner=true", "terms/config/advanced/resethighlightforall", "export/glossary.csv",
        "terms/highlight/color?color=x&gLocation=W8GLOSSARYGLOBAL", "terms/highlight/color?color=x&gLocation=~user",
        "terms/config/space/enablehigh?spaceKey=~user&enable=disabled"))
      assertEquals("Permission denied", get("spaceadmin", path), path);
    assertEquals("Permission denied", call("DELETE", "user", "terms/config/restore", null).body());
    assertEquals("confluence-administrators", reviewers());
    assertEquals("Permission denied", get("user", "terms/meta/details")); // managers unchanged
    set("spaceadmin", "terms/highlight/color?color=x&gLocation=DS", "terms/config/space/enablehigh?spaceKey=DS&enable=x");
    for (String path : List.of("terms/managers?managers=x", "domains", "languages", "sources", "workflow", "export/glossary.xls"))
      assertEquals(401, call("GET", null, path, null).status(), path);
    String lists = lists();
    for (String[] c : new String[][] {{"POST", "workflow", "{\"name\":\"X\"}"}, {"PUT", "workflow/2", "{\"name\":\"X\"}"},
        {"POST", "workflow/3/move", "{\"position\":\"First\"}"}, {"DELETE", "workflow/1", null}, {"POST", "domains", "{\"name\":\"X\"}"},
        {"PUT", "domains/reviewers/1?managers=x", null}, {"DELETE", "domains/1", null}, {"PUT", "languages/1", "{\"name\":\"X\"}"},
        {"DELETE", "languages/1", null}, {"POST", "sources", "{\"name\":\"X\"}"}}) {
      Http.Answer a = call(c[0], "spaceadmin", c[1], c[2]);
      assertEquals("403 Permission denied", a.status() + " " + a.body(), c[0] + " " + c[1]);
    }
    assertEquals(lists, lists());
  }

  /** The stored workflow statuses, domains, languages and sources, as listed. */
  private String lists() throws Exception {
    StringBuilder all = new StringBuilder();
    for (String path : List.of("workflow", "workflow/reject", "domains", "languages", "sources")) all.append(get("admin", path));
    return all.toString();
  }

  @Test
  void domains() throws Exception {
    assertEquals(2, json("POST", "domains", "{\"name\":\"Finance\",\"color\":\"#123456\"}").get("id").getIntValue());
    assertEquals("Legal", json("PUT", "domains/2", "{\"name\":\"Legal\"}").get("name").getTextValue());
    assertEquals("#123456", get("domains/domain?id=2").get("color").getTextValue());
    move("domains/2/move", "{\"position\":\"First\"}");
    assertEquals(List.of("Legal", "Common"), names("domains"));
    move("domains/2/move", "{\"after\":\"/rest/glossary/1.0/domains/1\"}");
    assertEquals(List.of("Common", "Legal"), names("domains"));
    move("domains/1/move", "{\"position\":\"Last\"}");
    assertEquals(List.of("Legal", "Common"), names("domains"));
    move("domains/99/move", "{\"position\":\"Last\"}"); // an unknown domain moves nothing
    move("domains/1/move", "{\"after\":\"/rest/glossary/1.0/domains/99\"}"); // an unknown "after" puts it first
    assertEquals(List.of("Common", "Legal"), names("domains"));
    assertEquals("done", call("PUT", "admin", "domains/reviewers/2?managers=g1,g2,g1", null).body());
    assertEquals(400, call("PUT", "admin", "domains/reviewers/99?managers=g3", null).status()); // not written to the first domain
    assertFalse(get("domains/domain?id=1").has("groups"));
    delete("domains/reviewer/2/g1");
    assertEquals("g2", get("domains/domain?id=2").get("groups").getTextValue());
    delete("domains/2");
    assertEquals(List.of("Common"), names("domains"));
  }

  @Test
  void languages() throws Exception {
    assertEquals(List.of("English", "Deutsch", "Fran\u00e7ais", "Espa\u00f1ol"), names("languages"));
    json("POST", "languages", "{\"name\":\"Italiano\"}");
    json("PUT", "languages/5", "{\"name\":\"Italian\"}");
    move("languages/5/move", "{\"position\":\"Earlier\"}");
    assertEquals("Deutsch", get("languages/language?id=2").get("name").getTextValue());
    delete("languages/1");
    assertEquals(List.of("Deutsch", "Fran\u00e7ais", "Italian", "Espa\u00f1ol"), names("languages"));
    json("POST", "languages", "{\"name\":\"Ido\"}");
    move("languages/6/move", "{\"position\":\"First\"}");
    ActiveObjects ao = host.get(ActiveObjects.class);
    assertEquals(List.of(6, 3), List.of(GlossaryLanguageStore.getLanguageByName(ao, "Ido", DatabaseType.HSQL),
        GlossaryLanguageStore.getLanguageByName(ao, "Fran\u00e7ais", DatabaseType.HSQL)));
  }

  @Test
  void sourcesAndTheirToggle() throws Exception {
    json("POST", "sources", "{\"name\":\"Wiki\"}");
    json("POST", "sources", "{\"name\":\"Book\"}");
    json("PUT", "sources/1", "{\"name\":\"Web\"}");
    delete("sources/disable/1");
    assertEquals(List.of("Web(off)", "Book"), names("sources"));
    assertEquals(List.of("Book"), names("sources/active"));
    json("POST", "sources", "{\"name\":\"Paper\"}"); // the disabled source keeps a position of its own
    assertEquals(List.of("Web(off)", "Book", "Paper"), names("sources"));
    delete("sources/3");
    delete("sources/disable/1");
    move("sources/2/move", "{\"position\":\"First\"}");
    assertEquals(List.of("Book", "Web"), names("sources/active"));
    delete("sources/2");
    assertEquals("Web", get("sources/source?id=1").get("name").getTextValue());
    assertEquals(List.of("Web"), names("sources"));
  }

  @Test
  void workflowStatusesAndTheDeleteRefusal() throws Exception {
    assertEquals(List.of("Proposed", "Approved"), names("workflow"));
    assertEquals(List.of("Needs work"), names("workflow/reject"));
    assertEquals(4, json("POST", "workflow", "{\"name\":\"Review\",\"color\":\"#111111\"}").get("id").getIntValue());
    json("PUT", "workflow/4", "{\"description\":\"checked\"}");
    move("workflow/4/move", "{\"position\":\"Earlier\"}");
    assertEquals(List.of("Proposed", "Review", "Approved"), names("workflow"));
    assertEquals("checked", get("workflow/status?id=4").get("description").getTextValue());
    term("Alpha", "", "domain", "1"); // its status is the first accepted one, Proposed (id 2), which then stays
    Http.Answer refused = call("DELETE", "admin", "workflow/2", null);
    assertEquals("400 Terms uses this status!", refused.status() + " " + refused.json().get("errors").get("name").getTextValue());
    delete("workflow/4");
    assertEquals(List.of("Proposed", "Approved"), names("workflow"));
    ActiveObjects ao = host.get(ActiveObjects.class);
    assertEquals(Arrays.asList(null, null), Arrays.asList(StatusStore.getPreviousStatus(ao, 1L), StatusStore.getPreviousStatus(ao, 99L))); // rejected or unknown
    delete("workflow/1"); // no status rejects now
    assertEquals("Approved Proposed", StatusStore.getNextStatus(ao, 2L).getName() + " " + StatusStore.getPreviousStatus(ao, 3L).getName());
  }

  @Test
  void duplicateOrEmptyNamesAnswer400WithTheErrors() throws Exception {
    json("POST", "sources", "{\"name\":\"Wiki\"}");
    Map<String, String> taken = Map.of("domains", "Common", "languages", "English", "sources", "Wiki", "workflow", "Approved");
    Map<String, Integer> id = Map.of("domains", 1, "languages", 1, "sources", 1, "workflow", 2);
    for (String store : taken.keySet()) {
      json("POST", store, "{\"name\":\"Other\"}");
      for (String[] c : new String[][] {{"POST", "", "{\"name\":\"" + taken.get(store) + "\"}", "same name"}, {"POST", "", "{}", "required"},
          {"PUT", "/" + id.get(store), "{\"name\":\"\"}", "required"},
          {"PUT", "/" + id.get(store), "{\"name\":\"Other\"}", "same name"}}) {
        Http.Answer a = call(c[0], "admin", store + c[1], c[2]);
        assertEquals(400, a.status(), store + " " + c[0] + c[2]);
        assertTrue(a.json().get("errors").get("name").getTextValue().contains(c[3]), a.body());
      }
      assertEquals(400, call("PUT", "admin", store + "/99", "{\"name\":\"New\"}").status());
      assertEquals(Map.of("domains", 2, "languages", 5, "sources", 2, "workflow", 3).get(store), json("GET", store, null).size(), "nothing else stored");
    }
  }

  @Test
  void exportsOfTheTerms() throws Exception {
    json("POST", "domains", "{\"name\":\"Legal\"}");
    set("admin", "terms/meta/owner?owner=true", "terms/config/enableMultiDomains?multi=true");
    term("Alpha", "<p>First <b>letter</b> \"quoted\"</p>", "domain", "1,2", "language", "2", "synonyms", "al,alf", "label", "greek", "owner", "admin");
    term("Beta", "<p>Second</p>", "domain", "1");
    Sheet sheet = sheet("export/glossary.xls");
    List<String> rows = new ArrayList<>();
    sheet.forEach(row -> row.forEach(c -> rows.add(c.toString())));
    assertEquals(List.of("Name", "Page id", "Spacekey", "Definition", "Language", "Domain name", "Status", "Creator", "Synonyms", "Abbreviations",
        "Forms", "Translations", "Labels", "Owner username", "Alpha", "1.0", "DS", "", "Deutsch", "Common, Legal", "Proposed", "admin",
        "\"al,alf\"", "", "", "\"\"", "\"greek\"", "admin", "Beta"), rows.subList(0, 29));
    assertTrue(sheet("export/glossary-terms-definition.xls").getRow(1).getCell(3).getStringCellValue().contains("<ac:layout-cell><p>First <b>letter</b> \"quoted\"</p></ac:layout-cell>"));
    assertEquals("First letter \"quoted\"", sheet("export/glossary-terms-definition-without-xmlmarkup.xls").getRow(1).getCell(3).getStringCellValue());
    String[] csv = get("admin", "export/glossary.csv").split("\r\n");
    assertTrue(csv[0].startsWith("'Term name','Page id','Spacekey','Definition','Language','Domain name'"));
    assertEquals(List.of("Alpha,1,DS,\"\",Deutsch,\"Common, Legal\",Proposed,admin,\"al,alf\",,,\"\",\"greek\",admin",
        "Beta,3,DS,\"\",English,Common,Proposed,admin,,,,\"\",\"\","), List.of(csv).subList(1, csv.length));
    assertTrue(get("admin", "export/glossary-terms-definition.csv").contains("<p>First <b>letter</b> 'quoted'</p>"));
    assertTrue(get("admin", "export/glossary-terms-definition-without-xmlmarkup.csv").contains(",\"First letter 'quoted'\","));
  }

  private Sheet sheet(String path) throws Exception {
    return new HSSFWorkbook(new ByteArrayInputStream(call("GET", "admin", path, null).bytes())).getSheet("Glossary_export");
  }
}
