// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.sal.api.message;

import java.util.Properties;

/** Looks up i18n texts from the properties added to it; a missing key answers with the key. */
public class I18nResolver {
    private final Properties texts = new Properties();

    public I18nResolver() {
    }

    public void addProperties(Properties properties) {
        texts.putAll(properties);
    }

    public String getText(String key) {
        String value = texts.getProperty(key);
        return value != null ? value : key;
    }
}
