// The stand-in host, not Confluence: its HTTP side on Jetty. The REST modules through Jersey, the
// xwork actions rendered with Velocity, pages (create, update, view, move, trash, restore, remove, each
// publishing the event Confluence publishes) and the web items whose conditions pass.
// The current user is the request's os_username parameter; without it the request is anonymous.
package stubs.host;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleCompleteKey;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

final class Web {
  private Web() {}

  static Server serve(Host host, int port) throws Exception {
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler context = new ServletContextHandler();
    context.addFilter(new FilterHolder(new SignIn(host.get(UserAccessor.class))), "/*", EnumSet.of(DispatcherType.REQUEST));
    host.rests.forEach((path, config) -> context.addServlet(new ServletHolder(new ServletContainer(config)), path + "/*"));
    context.addServlet(new ServletHolder(new Actions(host)), "/plugins/*");
    context.addServlet(new ServletHolder(new Pages(host)), "/pages/*");
    context.addServlet(new ServletHolder(new WebItems(host)), "/webitems");
    server.setHandler(context);
    server.start();
    return server;
  }

  /** Signs the request's os_username in (anonymous without it) and holds the request for the parts. */
  static final class SignIn implements Filter {
    private final UserAccessor users;

    SignIn(UserAccessor users) {
      this.users = users;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
      String name = req.getParameter("os_username");
      // Only the name is read: no os_password is asked for or checked, whereas Confluence's
      // os_username sign-in checks it together with os_password.
      AuthenticatedUserThreadLocal.set(name == null ? null : users.getUserByName(name));
      ServletContextThreadLocal.setRequest((HttpServletRequest) req);
      try {
        chain.doFilter(req, res);
      } finally {
        AuthenticatedUserThreadLocal.set(null);
        ServletContextThreadLocal.setRequest(null);
      }
    }

    @Override
    public void init(FilterConfig config) {}

    @Override
    public void destroy() {}
  }

  /** REST methods answer 401 to anonymous requests unless they or their class are @AnonymousAllowed. */
  static final class SignInRequired implements ResourceFilterFactory {
    @Override
    public List<ResourceFilter> create(AbstractMethod method) {
      if (method.isAnnotationPresent(AnonymousAllowed.class) || method.getResource().isAnnotationPresent(AnonymousAllowed.class))
        return null;
      ContainerRequestFilter check = request -> {
        if (AuthenticatedUserThreadLocal.get() == null) throw new WebApplicationException(401);
        return request;
      };
      return List.of(new ResourceFilter() {
        public ContainerRequestFilter getRequestFilter() { return check; }
        public ContainerResponseFilter getResponseFilter() { return null; }
      });
    }
  }

  /** /plugins/NAMESPACE/NAME.action: a new action, injected, executed, its result's view rendered. */
  static final class Actions extends HttpServlet {
    private final Host host;

    Actions(Host host) {
      this.host = host;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      String path = String.valueOf(req.getPathInfo());
      Host.Action declared = path.endsWith(".action") ? host.actions.get(path.substring(1, path.length() - 7)) : null;
      if (declared == null) {
        res.sendError(404, "no action " + path);
        return;
      }
      Object action = host.create(declared.type());
      String result;
      try {
        // Confluence's xwork actions get their parameters through a type-converting interceptor
        // and their components through Spring. Here a host service of the setter's parameter type
        // wins over a request parameter of the same name. Apart from services, only String,
        // boolean, int and long values are set.
        for (Method setter : action.getClass().getMethods()) {
          if (!setter.getName().startsWith("set") || setter.getName().length() < 4 || setter.getParameterCount() != 1) continue;
          Class<?> type = setter.getParameterTypes()[0];
          String name = setter.getName().substring(3);
          Object value = host.service(type);
          if (value == null) value = value(type, req.getParameter(Character.toLowerCase(name.charAt(0)) + name.substring(1)));
          if (value != null) setter.invoke(action, value);
        }
        result = String.valueOf(action.getClass().getMethod("execute").invoke(action));
      } catch (InvocationTargetException e) {
        throw new ServletException(e.getCause());
      } catch (ReflectiveOperationException e) {
        throw new ServletException(e);
      }
      String template = declared.results().get(result);
      if (template == null) {
        res.sendError(500, "no view for the result \"" + result + "\" of " + path);
        return;
      }
      // The view's template sees only $action. Confluence's action views also get the request,
      // helper and other context objects.
      html(res, VelocityUtils.getRenderedTemplate(template, new HashMap<>(Map.of("action", action))));
    }

    private static Object value(Class<?> type, String text) {
      if (text == null) return null;
      if (type == String.class) return text;
      if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
      // A text that is not a number makes valueOf throw NumberFormatException. Nothing catches it
      // here, so the request fails as a whole. Xwork would record a conversion error on the field
      // and go on instead.
      if (type == int.class || type == Integer.class) return Integer.valueOf(text);
      if (type == long.class || type == Long.class) return Long.valueOf(text);
      return null;
    }
  }

  /** POST /pages/create, GET /pages/ID (or /pages/viewpage.action?pageId=ID), POST /pages/ID/{update,move,trash,restore,remove}. */
  static final class Pages extends HttpServlet {
    private static final Set<String> NOT_FIELDS = Set.of("spaceKey", "title", "body", "blueprint", "os_username");
    private final Host host;

    Pages(Host host) {
      this.host = host;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      String[] path = String.valueOf(req.getPathInfo()).split("/");
      if (path.length == 2 && path[1].equals("viewpage.action")) path = new String[] {"", String.valueOf(req.getParameter("pageId"))};
      boolean post = "POST".equals(req.getMethod());
      ConfluenceUser user = AuthenticatedUserThreadLocal.get();
      PageManager pages = host.get(PageManager.class);
      EventPublisher events = host.get(EventPublisher.class);
      if (path.length == 2 && path[1].equals("create") && post) {
        create(req, res, user);
        return;
      }
      Page page = path.length > 1 && path[1].matches("\\d+") ? pages.getPage(Long.parseLong(path[1])) : null;
      String op = path.length == 3 ? path[2] : path.length == 2 ? "view" : "";
      if (page == null || (op.equals("view") ? post || page.isDeleted() : !post)) {
        res.sendError(404, "no such page or operation");
        return;
      }
      if (refused(res, user, op.equals("view") ? Permission.VIEW : Permission.EDIT, page)) return;
      switch (op) {
        case "view" -> {
          events.publish(new PageViewEvent(page));
          html(res, view(page, user));
          return;
        }
        case "update" -> {
          if (req.getParameter("title") != null) page.setTitle(req.getParameter("title"));
          if (req.getParameter("body") != null) page.setBodyAsString(req.getParameter("body"));
          // The version goes up by one on every update, even when neither title nor body is given.
          // The same Page object is saved again, so no copy of the earlier version is kept as
          // history the way Confluence keeps one.
          page.setVersion(page.getVersion() + 1);
          pages.savePage(page);
          events.publish(new PageUpdateEvent(page));
        }
        case "move" -> {
          Space old = page.getSpace();
          Space target = host.get(SpaceManager.class).getSpace(req.getParameter("spaceKey"));
          if (target == null) {
            res.sendError(400, "spaceKey of an existing space is required");
            return;
          }
          if (refused(res, user, Permission.EDIT, target)) return;
          page.setSpace(target);
          pages.savePage(page);
          events.publish(new PageMoveEvent(page, old, List.of(page)));
        }
        case "trash", "restore" -> {
          page.setDeleted(op.equals("trash"));
          pages.savePage(page);
          events.publish(op.equals("trash") ? new PageTrashedEvent(page) : new PageRestoreEvent(page));
        }
        case "remove" -> {
          pages.removePage(page);
          events.publish(new PageRemoveEvent(page));
        }
        default -> {
          res.sendError(404, "no page operation " + op);
          return;
        }
      }
      json(res, page);
    }

    private void create(HttpServletRequest req, HttpServletResponse res, ConfluenceUser user) throws IOException {
      Space space = host.get(SpaceManager.class).getSpace(req.getParameter("spaceKey"));
      String blueprint = req.getParameter("blueprint");
      if (space == null || req.getParameter("title") == null) {
        res.sendError(400, "spaceKey of an existing space and title are required");
        return;
      }
      if (blueprint != null && !host.blueprints.contains(blueprint)) {
        res.sendError(400, "no blueprint " + blueprint);
        return;
      }
      if (refused(res, user, Permission.EDIT, space)) return;
      Page page = new Page();
      page.setSpace(space);
      page.setTitle(req.getParameter("title"));
      page.setBodyAsString(Objects.toString(req.getParameter("body"), ""));
      page.setCreator(user);
      host.get(PageManager.class).savePage(page);
      EventPublisher events = host.get(EventPublisher.class);
      events.publish(new PageCreateEvent(page));
      if (blueprint != null) {
        Map<String, Object> fields = new HashMap<>();
        for (String name : Collections.list(req.getParameterNames()))
          if (!NOT_FIELDS.contains(name)) fields.put(name, req.getParameter(name));
        events.publish(new BlueprintPageCreateEvent(page, new ModuleCompleteKey(blueprint), fields));
      }
      json(res, page);
    }

    private String view(Page page, ConfluenceUser user) throws ServletException {
      StringBuilder html = new StringBuilder("<html><head><title>").append(HtmlUtil.htmlEncode(page.getTitle()))
          .append("</title></head><body><h1>").append(HtmlUtil.htmlEncode(page.getTitle())).append("</h1><div class=\"wiki-content\">");
      try {
        html.append(host.get(XhtmlContent.class).convertStorageToView(page.getBodyAsString(), new DefaultConversionContext(page.toPageContext())));
      } catch (Exception e) {
        throw new ServletException(e);
      }
      html.append("</div>");
      Map<String, Object> context = new HashMap<>();
      context.put("page", page);
      context.put("space", page.getSpace());
      context.put("spacekey", page.getSpaceKey());
      context.put("user", user);
      // A panel is rendered when its location merely contains the text "page", so
      // "atl.page.metadata" matches. Every matching panel goes after the content, not at the place
      // its location names in Confluence's page layout.
      for (Host.Panel panel : host.panels) if (panel.location().contains("page")) html.append(panel.panel().getHtml(context));
      return html.append("</body></html>").toString();
    }

    private boolean refused(HttpServletResponse res, ConfluenceUser user, Permission permission, Object target) throws IOException {
      if (host.get(PermissionManager.class).hasPermission(user, permission, target)) return false;
      res.sendError(403, "no " + permission + " permission");
      return true;
    }

    private static void json(HttpServletResponse res, Page page) throws IOException {
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put("id", page.getId());
      answer.put("title", page.getTitle());
      answer.put("spaceKey", page.getSpaceKey());
      answer.put("version", page.getVersion());
      answer.put("deleted", page.isDeleted());
      res.setContentType("application/json;charset=UTF-8");
      res.getWriter().write(new ObjectMapper().writeValueAsString(answer));
    }
  }

  /** GET /webitems?spaceKey=&pageId=&section=: a link a line for each web item whose conditions pass. */
  static final class WebItems extends HttpServlet {
    private final Host host;

    WebItems(Host host) {
      this.host = host;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
      String pageId = req.getParameter("pageId");
      Page page = pageId != null && pageId.matches("\\d+") ? host.get(PageManager.class).getPage(Long.parseLong(pageId)) : null;
      Space space = req.getParameter("spaceKey") != null ? host.get(SpaceManager.class).getSpace(req.getParameter("spaceKey"))
          : page != null ? page.getSpace() : null;
      Map<String, Object> context = new HashMap<>();
      context.put("space", space);
      context.put("page", page);
      StringBuilder links = new StringBuilder();
      String section = req.getParameter("section");
      for (Host.WebItem item : host.webItems) {
        if ((section != null && !section.equals(item.section())) || !shown(item, context)) continue;
        String link = item.link();
        // Links are not rendered through Velocity, as the web fragment framework renders them.
        // Only the space-key and page-id placeholders are replaced, by pattern. For space DS,
        // "/a?k=${space.key}" and "/a?k=$helper.spaceKey" both become "/a?k=DS". Any other $
        // expression, or a placeholder with no space or page in the request, stays in the link as
        // written.
        if (space != null) link = link.replaceAll("\\$\\{?(helper\\.)?space(\\.k|K)ey\\}?", Matcher.quoteReplacement(space.getKey()));
        if (page != null) link = link.replaceAll("\\$\\{?(helper\\.)?page(\\.i|I)d\\}?", String.valueOf(page.getId()));
        links.append("<a href=\"").append(HtmlUtil.htmlEncode(link)).append("\">").append(HtmlUtil.htmlEncode(item.label())).append("</a>\n");
      }
      html(res, links.toString());
    }

    private static boolean shown(Host.WebItem item, Map<String, Object> context) {
      for (BaseConfluenceCondition c : item.conditions()) {
        try {
          if (!c.shouldDisplay(context)) return false;
        } catch (RuntimeException e) {
          System.err.println("condition of web item " + item.key() + " failed: " + e);
          return false;
        }
      }
      return true;
    }
  }

  private static void html(HttpServletResponse res, String html) throws IOException {
    res.setContentType("text/html;charset=UTF-8");
    res.getWriter().write(html);
  }
}
