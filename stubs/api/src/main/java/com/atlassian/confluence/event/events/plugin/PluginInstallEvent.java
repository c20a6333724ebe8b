// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.event.events.plugin;

/** Published when a plug-in has been installed. */
public class PluginInstallEvent {
}
