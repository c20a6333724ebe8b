// The stand-in host, not Confluence: it reads every atlassian-plugin.xml on the classpath, builds what
// each descriptor declares by constructor injection from the stand-in services and the part's own
// components, seeds users and spaces, publishes PluginInstallEvent, and serves it all over HTTP (Web).
package stubs.host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.activeobjects.spi.TenantAwareDataSourceProvider;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.web.model.WebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.tenancy.api.TenantAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.jetty.server.Server;
import org.springframework.beans.factory.DisposableBean;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The running stand-in host: {@link #start(int)}, {@link #get(Class)}, {@link #getPort()}, {@link #stop()}. */
public final class Host {
  record Action(Class<?> type, Map<String, String> results) {}
  record WebItem(String key, String section, String label, String link, List<BaseConfluenceCondition> conditions) {}
  record Panel(String location, WebPanel panel) {}

  private static final AtomicInteger DATABASES = new AtomicInteger();
  /**
   * Every plug-in descriptor and class is loaded through this one class loader, so all plug-ins
   * share a class space, unlike the Atlassian plug-in framework, where each OSGi plug-in gets its
   * own bundle class loader.
   */
  private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
  private final Map<Class<?>, Object> registry = new LinkedHashMap<>();
  private final Map<Class<?>, Class<?>> declared = new LinkedHashMap<>();
  private final List<Object> components = new ArrayList<>();
  final Map<String, DefaultResourceConfig> rests = new LinkedHashMap<>();
  final Map<String, Action> actions = new LinkedHashMap<>();
  final List<WebItem> webItems = new ArrayList<>();
  final List<Panel> panels = new ArrayList<>();
  final Set<String> blueprints = new HashSet<>();
  private Server server;

  public static void main(String[] args) throws Exception {
    Host host = start(Integer.getInteger("port", 8090));
    System.out.println("Stand-in Confluence host on http://localhost:" + host.getPort()
        + "/ (users admin, spaceadmin, user: add ?os_username=NAME)");
    host.server.join();
  }

  /** Builds the host from the descriptors and serves it on 127.0.0.1:port (0: any free port). */
  public static Host start(int port) throws Exception {
    Host host = new Host();
    host.server = Web.serve(host, port);
    return host;
  }

  public int getPort() {
    return ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    server.stop();
    // Only DisposableBean.destroy is imitated, and only on the plug-ins' components. Components
    // that implement InitializingBean never get afterPropertiesSet here, unlike Spring, which
    // calls it once their dependencies are injected.
    for (Object c : components) if (c instanceof DisposableBean d) d.destroy();
  }

  /** The stand-in service, or the part's component, of this type (a component is made on first use). */
  public <T> T get(Class<T> type) {
    Object found = registry.get(type);
    if (found == null && declared.containsKey(type)) found = component(declared.get(type));
    if (found == null) throw new IllegalStateException("no service or component of type " + type.getName());
    return type.cast(found);
  }

  private Host() throws Exception {
    Properties seed = properties("seed.properties");
    services(seed.getProperty("buildNumber"));
    seed(seed);
    List<Element> plugins = new ArrayList<>();
    for (URL url : Collections.list(loader.getResources("atlassian-plugin.xml")))
      try (InputStream in = url.openStream()) {
        plugins.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      }
    List<Class<?>> entities = new ArrayList<>();
    for (Element plugin : plugins) {
      for (Element e : tags(plugin, "entity")) entities.add(load(e.getTextContent()));
      for (Element c : tags(plugin, "component")) {
        Class<?> type = load(c.getAttribute("class"));
        declared.put(type, type);
        if (c.hasAttribute("interface")) declared.put(load(c.getAttribute("interface")), type);
      }
      for (Element r : tags(plugin, "resource"))
        if ("i18n".equals(r.getAttribute("type")))
          get(I18nResolver.class).addProperties(properties(r.getAttribute("location").replace('.', '/') + ".properties"));
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    Class<net.java.ao.RawEntity<?>>[] all = entities.toArray(new Class[0]);
    put(ActiveObjects.class, ActiveObjects.create("host" + DATABASES.incrementAndGet(), all));
    for (Element plugin : plugins) build(plugin);
    get(EventPublisher.class).publish(new PluginInstallEvent()); // the event names no plug-in, so one reaches every listener
  }

  private void services(String buildNumber) {
    UserAccessor users = new UserAccessor();
    PageManager pages = new PageManager();
    for (Object service : List.of(users, new com.atlassian.user.GroupManager(users), new SpaceManager(), pages,
        new PermissionManager(users), new SpacePermissionManager(), new LabelManager(), new ContentPermissionManager(),
        new BandanaManager(), new SearchManager(pages), new EventPublisher(), new I18nResolver(),
        new ApplicationProperties(buildNumber), new LoginUriProvider(), new TenantAccessor(),
        new TenantAwareDataSourceProvider(DatabaseType.HSQL), new PluginLicenseManager(),
        new ThirdPartyPluginLicenseStorageManager(), new XhtmlContent()))
      put(service.getClass(), service);
  }

  /** Users ("user.NAME=Full name|group,group", the full name unused) and spaces ("space.KEY=Name|TYPE|who:PERM,PERM who:PERM"). */
  private void seed(Properties seed) {
    UserAccessor users = get(UserAccessor.class);
    for (String name : seed.stringPropertyNames()) {
      String[] v = seed.getProperty(name).split("\\|");
      if (name.startsWith("user.")) {
        users.addUser(name.substring(5));
        for (String group : v[1].split(",")) users.addMembership(group, name.substring(5));
      } else if (name.startsWith("space.")) {
        Space space = get(SpaceManager.class).createSpace(name.substring(6), v[0], SpaceType.valueOf(v[1]));
        for (String grant : v[2].trim().split("\\s+"))
          for (String permission : grant.split(":")[1].split(","))
            space.addPermission(Permission.valueOf(permission), grant.split(":")[0]);
      }
    }
  }

  private void build(Element plugin) throws Exception {
    String key = plugin.getAttribute("key");
    for (Element c : tags(plugin, "component")) component(load(c.getAttribute("class")));
    for (Element m : tags(plugin, "xhtml-macro"))
      get(XhtmlContent.class).registerMacro(m.getAttribute("name"), (Macro) create(load(m.getAttribute("class"))));
    for (Element b : tags(plugin, "blueprint")) blueprints.add(key + ":" + b.getAttribute("key"));
    for (Element p : tags(plugin, "web-panel"))
      if (p.hasAttribute("class")) panels.add(new Panel(p.getAttribute("location"), (WebPanel) create(load(p.getAttribute("class")))));
    for (Element w : tags(plugin, "web-item")) {
      List<BaseConfluenceCondition> conditions = new ArrayList<>();
      for (Element c : tags(w, "condition")) conditions.add((BaseConfluenceCondition) create(load(c.getAttribute("class"))));
      String text = tags(w, "label").stream().map(l -> l.getTextContent().trim()).findFirst().orElse(w.getAttribute("key"));
      String link = tags(w, "link").stream().map(l -> l.getTextContent().trim()).findFirst().orElse("");
      webItems.add(new WebItem(w.getAttribute("key"), w.getAttribute("section"), text, link, conditions));
    }
    for (Element x : tags(plugin, "xwork"))
      for (Element p : tags(x, "package"))
        for (Element a : tags(p, "action")) {
          Map<String, String> results = new LinkedHashMap<>();
          for (Element r : tags(a, "result")) results.put(r.getAttribute("name"), r.getTextContent().trim());
          String namespace = p.getAttribute("namespace").replaceAll("^/+|/+$", "").replaceFirst("^plugins/", "");
          actions.put(namespace + "/" + a.getAttribute("name"), new Action(load(a.getAttribute("class")), results));
        }
    for (Element r : tags(plugin, "rest")) {
      DefaultResourceConfig config = new DefaultResourceConfig();
      config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
      config.getProperties().put(DefaultResourceConfig.PROPERTY_RESOURCE_FILTER_FACTORIES, List.of(new Web.SignInRequired()));
      Set<Class<?>> found = new LinkedHashSet<>();
      for (Element p : tags(r, "package")) found.addAll(classesIn(p.getTextContent().trim()));
      for (Class<?> c : found)
        if (c.isAnnotationPresent(javax.ws.rs.Path.class)) config.getSingletons().add(create(c));
      rests.put("/rest/" + r.getAttribute("path").replaceAll("^/+|/+$", "") + "/" + r.getAttribute("version"), config);
    }
  }

  /** A new instance by its public constructor with the most parameters, each found by type. */
  Object create(Class<?> type) {
    Constructor<?> constructor = Stream.of(type.getConstructors())
        .max(Comparator.comparingInt(Constructor::getParameterCount))
        .orElseThrow(() -> new IllegalStateException(type.getName() + " has no public constructor"));
    Object[] args = Stream.of(constructor.getParameterTypes()).map(this::get).toArray();
    try {
      return constructor.newInstance(args);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("cannot create " + type.getName() + ": " + e.getCause(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + type.getName(), e);
    }
  }

  Object service(Class<?> type) {
    return registry.containsKey(type) || declared.containsKey(type) ? get(type) : null;
  }

  private Object component(Class<?> type) {
    Object component = registry.get(type);
    if (component != null) return component;
    component = create(type);
    for (Map.Entry<Class<?>, Class<?>> d : declared.entrySet()) if (d.getValue() == type) put(d.getKey(), component);
    components.add(component);
    return component;
  }

  private void put(Class<?> type, Object service) {
    registry.put(type, service);
    String name = type.getSimpleName();
    ContainerManager.registerComponent(Character.toLowerCase(name.charAt(0)) + name.substring(1), service);
  }

  private Class<?> load(String name) throws ClassNotFoundException {
    return Class.forName(name.trim(), false, loader);
  }

  private Properties properties(String resource) throws Exception {
    Properties properties = new Properties();
    try (InputStream in = loader.getResourceAsStream(resource)) {
      if (in == null) throw new IllegalStateException("missing resource " + resource);
      properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    return properties;
  }

  /** The classes of a package and its sub-packages, from directories and jars alike. */
  private List<Class<?>> classesIn(String pkg) throws Exception {
    List<Class<?>> classes = new ArrayList<>();
    for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
      URI uri = url.toURI();
      boolean inJar = "jar".equals(uri.getScheme());
      try (FileSystem jar = inJar ? FileSystems.newFileSystem(uri, Map.of()) : null) {
        Path root = inJar ? jar.provider().getPath(uri) : Path.of(uri);
        try (Stream<Path> files = Files.walk(root)) {
          for (Path f : (Iterable<Path>) files::iterator) {
            String name = root.relativize(f).toString();
            if (name.endsWith(".class") && !name.contains("$"))
              classes.add(load(pkg + "." + name.substring(0, name.length() - 6).replace('/', '.')));
          }
        }
      }
    }
    return classes;
  }

  private static List<Element> tags(Element parent, String tag) {
    NodeList nodes = parent.getElementsByTagName(tag);
    List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) elements.add((Element) nodes.item(i));
    return elements;
  }
}
