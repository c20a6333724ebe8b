/*
 * Holds string constants for a license error page: the Velocity template path, and the title and
 * text passed to it.
 */
package com.alroro.atlassian.confluence.glossary.servlet;

public class LicenseData {

	// Template Files
	public final static String LIC_LICENSE_ERROR = "macros/purchase-lic.vm";

	// Template vars
	public final static String LIC_LICENSE_ERROR_TITLE = "Glossary add-on";
	public final static String LIC_LICENSE_ERROR_TEXT = "Glossary Evaluation License Expired or Missing. Please contact your system administrator.";
}
