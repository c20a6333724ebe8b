// Tests of the classification part's jobs as the stand-in host (not Confluence) joins them.
package stubs.host;

import static org.junit.jupiter.api.Assertions.*;

import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigBean;
import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigStore;
import com.alroro.atlassian.confluence.classification.dao.PendingPageCreationStore;
import com.alroro.atlassian.confluence.classification.model.CLevelsConfig;
import com.alroro.atlassian.confluence.classification.model.CPageLevelHistory;
import com.alroro.atlassian.confluence.classification.model.CSpaceLevels;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelBean;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelStore;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.util.Option;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClassificationJobsTest {
  private static final String L = "/rest/classification/1.0/levels";
  private Host host;
  private Http http;
  private ActiveObjects ao;

  @BeforeEach
  void start() throws Exception {
    host = Host.start(0);
    http = new Http(host);
    ao = host.get(ActiveObjects.class);
  }

  @AfterEach
  void stop() throws Exception {
    host.stop();
  }

  /** A REST call as the user, with a JSON body when json is not null. */
  private Http.Answer rest(String method, String path, String user, String json) throws Exception {
    return http.json(method, Http.as(user, L + path), json);
  }

  private List<String> names(String path) throws Exception {
    List<String> names = new ArrayList<>();
    for (JsonNode level : rest("GET", path, "user", null).json()) names.add(level.get("name").getTextValue());
    return names;
  }

  private long createPage(String title) throws Exception {
    Http.Answer page = http.post("/pages/create?os_username=spaceadmin", "spaceKey", "DS", "title", title);
    assertEquals(200, page.status(), page.body());
    return page.json().get("id").getLongValue();
  }

  private CLevelAppConfigBean config(String key) {
    return CLevelAppConfigStore.getAppConfigBySpace(ao, key);
  }

  @Test
  void managesLevels() throws Exception {
    int id = rest("POST", "", "admin", "{\"name\":\"Internal\",\"colorBg\":\"#eee\"}").json().get("id").getIntValue();
    assertEquals("Internal", rest("GET", "/level?id=" + id, "user", null).json().get("name").getTextValue());
    assertEquals("Inside", rest("PUT", "/" + id, "admin", "{\"name\":\"Inside\"}").json().get("name").getTextValue());
    // Each move, then the new index of the level; Later on the last and Earlier on the first change nothing.
    String[][] moves = {{"position\":\"Later", "7"}, {"position\":\"First", "0"}, {"position\":\"Earlier", "0"},
        {"position\":\"Later", "1"}, {"after\":\"" + L + "/6", "6"}, {"position\":\"Last", "7"}, {"after\":\"" + L + "/99", "0"}};
    for (String[] move : moves) {
      assertEquals(200, rest("POST", "/" + id + "/move", "admin", "{\"" + move[0] + "\"}").status(), move[0]);
      assertEquals(Integer.parseInt(move[1]), names("").indexOf("Inside"), move[0]);
    }
    assertEquals(200, rest("DELETE", "/disable/" + id, "admin", null).status());
    assertFalse(names("").contains("Inside"));
    assertTrue(names("/dalevel").contains("Inside"));
    // An add and a move while a level is disabled keep every level in its place.
    int extra = rest("POST", "", "admin", "{\"name\":\"Extra\"}").json().get("id").getIntValue();
    assertEquals(9, names("/dalevel").size());
    rest("POST", "/" + extra + "/move", "admin", "{\"position\":\"First\"}");
    rest("DELETE", "/enable/" + id, "admin", null);
    assertEquals(List.of("Extra", "Inside", "Top Secret", "Secret", "Confidential", "Restricted", "Official", "Public",
        "Unclassified"), names(""));
    assertEquals(200, rest("DELETE", "/" + id, "admin", null).status());
    assertFalse(names("/dalevel").contains("Inside"));
    // With no active level an unknown id has nothing to fall back to.
    for (JsonNode level : rest("GET", "", "user", null).json()) rest("DELETE", "/disable/" + level.get("id").getIntValue(), "admin", null);
    Http.Answer none = rest("GET", "/level?id=99", "user", null);
    assertEquals(200, none.status());
    assertEquals("", none.body());
  }

  @Test
  void duplicateOrEmptyNameAnswers400WithTheErrors() throws Exception {
    for (Http.Answer a : List.of(rest("POST", "", "admin", "{\"name\":\"Secret\"}"), rest("PUT", "/7", "admin", "{\"name\":\"Public\"}"))) {
      assertEquals(400, a.status());
      assertEquals("You have another level with the same name", a.json().get("errors").get("name").getTextValue());
    }
    for (Http.Answer a : List.of(rest("POST", "", "admin", "{\"description\":\"x\"}"), rest("PUT", "/7", "admin", "{\"name\":\"\"}"))) {
      assertEquals(400, a.status());
      assertEquals("Level name is required!", a.json().get("errors").get("name").getTextValue());
    }
    assertEquals(400, rest("PUT", "/99", "admin", "{\"name\":\"New\"}").status()); // no such active level
    // A level's own, unchanged name is no duplicate.
    assertEquals("#000", rest("PUT", "/7", "admin", "{\"name\":\"Unclassified\",\"colorBg\":\"#000\"}").json().get("colorBg").getTextValue());
    assertEquals(7, names("/dalevel").size());
    assertEquals("Unclassified", names("").get(6));
  }

  @Test
  void administratorOnlyCallsAnswer304ToOthersAndChangeNothing() throws Exception {
    List<String> seven = names("");
    for (String user : Arrays.asList(null, "user", "spaceadmin"))
      for (String call : List.of("DELETE /1", "DELETE /disable/1", "DELETE /enable/1", "PUT /config/bulk/autoclass/enable",
          "PUT /config/bulk/autoclass/disable", "PUT /config/bulk/forceclass/enable", "PUT /config/bulk/forceclass/disable",
          "POST  {\"name\":\"Internal\"}", "PUT /7 {\"name\":\"Renamed\"}", "POST /7/move {\"position\":\"First\"}",
          "PUT /default/3/global", "PUT /config/autoclass/true/global895", "PUT /config/forceglobalclass/true/global895",
          "PUT /config/autorestrictions/true/global895", "PUT /config/spaceadmin/false")) {
        String[] c = call.split(" ", 3);
        assertEquals(304, rest(c[0], c[1], user, c.length > 2 ? c[2] : null).status(), user + " " + call);
      }
    assertEquals(seven, names(""));
    assertEquals(0, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "DS"));
    CLevelAppConfigBean global = CLevelAppConfigStore.getAppConfigGlobal(ao);
    assertEquals(7, global.getDefaultLevel());
    assertTrue(global.isSpaceAdmin());
    assertFalse(global.isAutoClassification() || global.isForceClassification() || global.isAutoRestrictions());
  }

  @Test
  void setsTheSettingsOfASpace() throws Exception {
    List<String> settings = List.of("/default/3/DS", "/config/autoclass/true/DS", "/config/forceglobalclass/true/DS",
        "/config/enableclass/false/DS", "/config/autorestrictions/true/DS");
    for (String user : Arrays.asList(null, "user")) // not administrators of DS
      for (String p : settings)
        assertEquals(304, rest("PUT", p, user, null).status(), user + " " + p);
    assertEquals(0, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "DS"));
    for (String p : settings)
      assertEquals(200, rest("PUT", p, "spaceadmin", null).status(), p);
    assertEquals(200, rest("PUT", "/config/spaceadmin/false", "admin", null).status());
    CLevelAppConfigBean ds = config("DS");
    assertEquals(3, ds.getDefaultLevel());
    assertTrue(ds.isAutoClassification() && ds.isForceClassification() && ds.isAutoRestrictions());
    assertTrue(ds.isSpaceAdmin(), "seeded from the global settings before they changed");
    assertFalse(ds.isEnableClassification());
    assertEquals(1, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "DS"));
    CLevelAppConfigBean global = CLevelAppConfigStore.getAppConfigGlobal(ao);
    assertFalse(global.isSpaceAdmin() || global.isAutoClassification());
  }

  @Test
  void globalKeysAndBulkUpdates() throws Exception {
    rest("PUT", "/default/5/Global", "admin", null);
    for (String flag : List.of("autoclass", "forceglobalclass", "autorestrictions"))
      rest("PUT", "/config/" + flag + "/true/global895", "admin", null);
    CLevelAppConfigBean global = CLevelAppConfigStore.getAppConfigGlobal(ao);
    assertEquals(5, global.getDefaultLevel());
    assertTrue(global.isAutoClassification() && global.isForceClassification() && global.isAutoRestrictions());
    assertEquals(0, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "global895"));
    // "global" is the key of the default level only.
    rest("PUT", "/config/autoclass/false/global", "admin", null);
    assertTrue(CLevelAppConfigStore.getAppConfigGlobal(ao).isAutoClassification());

    config("~user");
    // The bulk changes are not GET requests.
    assertEquals(405, rest("GET", "/config/bulk/autoclass/disable", "admin", null).status());
    assertEquals(405, rest("GET", "/config/bulk/forceclass/disable", "admin", null).status());
    assertTrue(config("~user").isAutoClassification() && config("~user").isForceClassification());
    assertEquals(200, rest("PUT", "/config/bulk/autoclass/disable", "admin", null).status());
    assertEquals(200, rest("PUT", "/config/bulk/forceclass/disable", "admin", null).status());
    for (String key : List.of("DS", "~user"))
      assertFalse(config(key).isAutoClassification() || config(key).isForceClassification(), key);
    assertTrue(CLevelAppConfigStore.getAppConfigGlobal(ao).isAutoClassification());
  }

  @Test
  void storesALevelsRestrictionsAndAppliesThemToItsPages() throws Exception {
    rest("PUT", "/default/3/DS", "admin", null);
    rest("PUT", "/config/autoclass/true/DS", "admin", null);
    long page = createPage("Plan");
    http.post("/pages/" + createPage("Gone") + "/remove?os_username=spaceadmin"); // its level stays, inactive
    rest("PUT", "/config/autorestrictions/true/DS", "admin", null);
    String set = "/spaceconfig/updaterestrictions?spaceKey=DS&levelId=3&groupValues=confluence-administrators&userValues=spaceadmin,ghost";
    assertEquals("\"UNAUTHORIZED\"", rest("GET", set, "user", null).body());
    assertEquals(0, ao.count(CSpaceLevels.class, "SPACE_KEY = ? AND GLOBAL_LEVEL_ID = ? ", "DS", 3));
    assertEquals("\"ACCEPTED\"", rest("GET", set, "spaceadmin", null).body());
    CSpaceLevels row = ao.find(CSpaceLevels.class, "SPACE_KEY = ? AND GLOBAL_LEVEL_ID = ? ", "DS", 3)[0];
    assertTrue(row.getStatus());
    assertEquals("spaceadmin,ghost", row.getRestrictUsers());
    assertEquals(403, http.get("/pages/" + page + "?os_username=user").status());
    assertEquals(200, http.get("/pages/" + page + "?os_username=spaceadmin").status());
    // Auto restrictions on create: the new page carries them at once, without the name of no user.
    long plan2 = createPage("Plan 2");
    assertEquals(403, http.get("/pages/" + plan2 + "?os_username=user").status());
    List<String> users = new ArrayList<>();
    for (ContentPermission p : host.get(PageManager.class).getPage(plan2).getContentPermissionSet(ContentPermission.VIEW_PERMISSION))
      if (p.isUserPermission()) users.add(p.getUserName());
    assertEquals(List.of("spaceadmin"), users);
  }

  @Test
  void classifiesOnCreateAndOnFirstView() throws Exception {
    long before = createPage("Before");
    long anonymous = createPage("Anonymous");
    host.get(SpaceManager.class).getSpace("DS").addPermission(Permission.VIEW, PermissionManager.ANONYMOUS);
    assertNull(PageLevelStore.getPageLevelByPageId(ao, before, false));
    rest("PUT", "/default/2/DS", "admin", null);
    rest("PUT", "/config/autoclass/true/DS", "admin", null);
    // Auto restrictions with no restrictions stored for the level: the page stays open.
    rest("PUT", "/config/autorestrictions/true/DS", "admin", null);
    long created = createPage("Created");
    assertEquals(200, http.get("/pages/" + before + "?os_username=user").status());
    assertEquals(200, http.get("/pages/" + created + "?os_username=user").status());
    for (long id : new long[] {before, created}) {
      PageLevelBean level = PageLevelStore.getPageLevelByPageId(ao, id, false);
      assertEquals(2L, level.getLevelId());
      assertEquals(id == before ? "user" : "spaceadmin", level.getUserName());
      assertEquals(1, ao.count(CPageLevelHistory.class, "PAGE_ID = ?", id));
    }
    // An anonymous first view classifies the page too, with no user name.
    assertEquals(200, http.get("/pages/" + anonymous).status());
    PageLevelBean viewed = PageLevelStore.getPageLevelByPageId(ao, anonymous, false);
    assertEquals(2L, viewed.getLevelId());
    assertNull(viewed.getUserName());
    // Forced classification takes the newest selection pending for the title, not an abandoned one.
    rest("PUT", "/config/autoclass/false/DS", "admin", null);
    rest("PUT", "/config/forceglobalclass/true/DS", "admin", null);
    PendingPageCreationStore.storePendingCreation(ao, "DS", "Chosen", 5);
    PendingPageCreationStore.storePendingCreation(ao, "DS", "Chosen", 4);
    assertEquals(4L, PageLevelStore.getPageLevelByPageId(ao, createPage("Chosen"), false).getLevelId());
  }

  @Test
  void trashAndRemoveDeactivateAPagesLevelAndRestoreReactivatesIt() throws Exception {
    rest("PUT", "/config/autoclass/true/DS", "admin", null);
    long page = createPage("Doomed");
    for (String op : List.of("trash", "restore", "remove")) {
      assertEquals(200, http.post("/pages/" + page + "/" + op + "?os_username=spaceadmin").status());
      assertEquals(op.equals("restore"), PageLevelStore.getPageLevelByPageId(ao, page, false).isStatus(), op);
    }
  }

  @Test
  void installSeedsTheLevelsAndGlobalSettingsOnce() throws Exception {
    List<String> seven = List.of("Top Secret", "Secret", "Confidential", "Restricted", "Official", "Public", "Unclassified");
    assertEquals(seven, names(""));
    CLevelAppConfigBean global = CLevelAppConfigStore.getAppConfigGlobal(ao);
    assertEquals(rest("GET", "", "user", null).json().get(6).get("id").getIntValue(), global.getDefaultLevel());
    assertTrue(global.isSpaceAdmin() && global.isEnableClassification());
    assertFalse(global.isAutoClassification() || global.isForceClassification() || global.isAutoRestrictions());
    host.get(EventPublisher.class).publish(new PluginInstallEvent());
    assertEquals(seven, names("/dalevel"));
    assertEquals(1, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "WCLEVELGLOBAL8CONFIG"));
  }

  @Test
  void checkLicenseShowsTheWebItemOnlyWithAValidLicence() throws Exception {
    assertFalse(http.get("/webitems?os_username=admin").body().contains("Classification levels"));
    PluginLicenseManager licences = host.get(PluginLicenseManager.class);
    licences.setLicense(() -> Option.none());
    assertTrue(http.get("/webitems?os_username=admin").body().contains("Classification levels"));
    licences.setLicense(() -> Option.some(LicenseError.EXPIRED));
    assertFalse(http.get("/webitems?os_username=admin").body().contains("Classification levels"));
  }
}
