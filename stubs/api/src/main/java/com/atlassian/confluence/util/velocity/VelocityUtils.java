// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.util.velocity;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/** Renders Velocity templates found on the classpath, with one shared engine. */
public final class VelocityUtils {
    private static VelocityEngine engine;

    private VelocityUtils() {
    }

    private static synchronized VelocityEngine engine() {
        if (engine == null) {
            VelocityEngine created = new VelocityEngine();
            created.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
            created.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
            created.setProperty("resource.default_encoding", "UTF-8");
            created.init();
            engine = created;
        }
        return engine;
    }

    /** Renders the template (a classpath resource name) with the given context entries. */
    @SuppressWarnings("unchecked")
    public static String getRenderedTemplate(String templateName, Map context) {
        Map<String, Object> values = new HashMap<>();
        if (context != null) {
            values.putAll(context);
        }
        Template template = engine().getTemplate(templateName, "UTF-8");
        StringWriter out = new StringWriter();
        template.merge(new VelocityContext(values), out);
        return out.toString();
    }
}
