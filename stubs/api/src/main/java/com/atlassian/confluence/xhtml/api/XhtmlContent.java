// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.HtmlUtil;

import javax.xml.stream.XMLStreamException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns storage-format markup into view HTML: each macro element (ac:structured-macro or ac:macro)
 * is replaced by the output of the registered macro, ac:layout elements become divs, and other
 * markup passes through unchanged.
 */
public class XhtmlContent {
    /** A CDATA section, a comment, or a tag (group 1 "/" for an end tag, 2 the name, 3 the attributes, 4 "/" when self-closing). */
    private static final Pattern TOKEN = Pattern.compile(
            "<!\\[CDATA\\[.*?\\]\\]>|<!--.*?-->|<(/?)([A-Za-z][\\w:.-]*)((?:\\s+[^\\s=/>]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>",
            Pattern.DOTALL);
    private static final String CDATA = "(?s)<!\\[CDATA\\[(.*?)\\]\\]>";
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    private final Map<String, Macro> macros = new ConcurrentHashMap<>();

    public XhtmlContent() {
    }

    /**
     * Macros come only from this map, filled by callers; Confluence's XhtmlContent has no such
     * method and finds macros among the installed plugin modules.
     */
    public void registerMacro(String name, Macro macro) {
        macros.put(name, macro);
    }

    public String convertStorageToView(String storage, ConversionContext context)
            throws XMLStreamException, XhtmlException {
        return storage == null ? "" : convert(storage, context);
    }

    private String convert(String storage, ConversionContext context) throws XMLStreamException {
        StringBuilder out = new StringBuilder();
        Matcher token = TOKEN.matcher(storage);
        int position = 0;
        while (token.find(position)) {
            out.append(storage, position, token.start());
            position = token.end();
            String name = token.group(2);
            if (name == null) {
                out.append(token.group());
                continue;
            }
            boolean end = !token.group(1).isEmpty();
            boolean empty = !token.group(4).isEmpty();
            if ((name.equals("ac:structured-macro") || name.equals("ac:macro")) && !end) {
                String inner = "";
                if (!empty) {
                    int[] close = findClose(storage, name, position);
                    inner = storage.substring(position, close[0]);
                    position = close[1];
                }
                out.append(renderMacro(attributes(token.group(3)), inner, context));
            } else if (name.startsWith("ac:layout")) {
                if (end) {
                    out.append("</div>");
                } else {
                    String type = attributes(token.group(3)).get("ac:type");
                    out.append("<div class=\"").append(name.substring(3))
                            .append(type == null ? "" : " " + HtmlUtil.htmlEncode(type)).append("\">");
                    if (empty) {
                        out.append("</div>");
                    }
                }
            } else {
                out.append(token.group());
            }
        }
        out.append(storage.substring(position));
        return out.toString();
    }

    /** Start and end of the end tag that closes the element named {@code name} opened just before {@code from}. */
    private static int[] findClose(String text, String name, int from) throws XMLStreamException {
        Matcher token = TOKEN.matcher(text);
        int depth = 1;
        int position = from;
        while (token.find(position)) {
            position = token.end();
            if (!name.equals(token.group(2))) {
                continue;
            }
            if (!token.group(1).isEmpty()) {
                if (--depth == 0) {
                    return new int[] {token.start(), token.end()};
                }
            } else if (token.group(4).isEmpty()) {
                depth++;
            }
        }
        throw new XMLStreamException("<" + name + "> is not closed");
    }

    private String renderMacro(Map<String, String> attributes, String inner, ConversionContext context)
            throws XMLStreamException {
        String name = attributes.getOrDefault("ac:name", "");
        Map<String, String> parameters = new LinkedHashMap<>();
        String body = null;
        Matcher token = TOKEN.matcher(inner);
        int position = 0;
        while (token.find(position)) {
            position = token.end();
            String child = token.group(2);
            if (child == null || !token.group(1).isEmpty()) {
                continue;
            }
            String content = "";
            if (token.group(4).isEmpty()) {
                int[] close = findClose(inner, child, position);
                content = inner.substring(position, close[0]);
                position = close[1];
            }
            if (child.equals("ac:parameter")) {
                parameters.put(attributes(token.group(3)).getOrDefault("ac:name", ""), parameterValue(content));
            } else if (child.equals("ac:plain-text-body")) {
                body = content.replaceAll(CDATA, "$1");
            } else if (child.equals("ac:rich-text-body")) {
                body = convert(content, context);
            }
        }
        Macro macro = macros.get(name);
        if (macro == null) {
            return "<span class=\"unknown-macro\">" + HtmlUtil.htmlEncode(name) + "</span>";
        }
        try {
            return macro.execute(parameters, body == null ? "" : body, context);
        } catch (MacroExecutionException | RuntimeException e) {
            return "<div class=\"error\">Error rendering macro '" + HtmlUtil.htmlEncode(name) + "': "
                    + HtmlUtil.htmlEncode(e.getMessage()) + "</div>";
        }
    }

    /** A parameter's text; a resource reference such as &lt;ri:space ri:space-key='K'/&gt; gives its first attribute's value. */
    private static String parameterValue(String content) {
        Matcher token = TOKEN.matcher(content);
        while (token.find()) {
            if (token.group(2) != null && token.group(2).startsWith("ri:") && token.group(1).isEmpty()) {
                Map<String, String> attributes = attributes(token.group(3));
                if (!attributes.isEmpty()) {
                    return attributes.values().iterator().next();
                }
            }
        }
        return decode(content.replaceAll(CDATA, "$1").replaceAll("<[^>]*>", ""));
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(text == null ? "" : text);
        while (attribute.find()) {
            String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
            attributes.put(attribute.group(1), decode(value));
        }
        return attributes;
    }

    private static String decode(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
    }
}
