/*
 * Holds constants shared across the add-on: the add-on key, configuration keys, a query limit, CSV
 * separator and quote characters, a language separator, and Confluence storage-format markup
 * fragments.
 */
package com.alroro.atlassian.confluence.glossary.utils;

/**
 * 
 * Constants for the application
 *
 */
public class GLO {

	public static final String APP_KEY = "com.alroro.atlassian.confluence.wglossary";

	public static final String GLOBAL_CONFIG_KEY = "WGLOSSARYGLOBAL8CONFIG";
	
	public static final String GLOBAL_CONFIG_KEY_AJAX = "W8GLOSSARYGLOBAL";
	
	public static final int QUERY_LIMIT = 10;

	/**
	 * The same comma is given as both a char and a String, so code can use whichever type it
	 * needs.
	 */
	public static final char CSV_SEPARATOR_CHAR = ',';
	public static final String CSV_SEPARATOR = ","; 
	public static final char DEFAULT_QUOTE = '"';
	
	public static final String LANG_SEPARATOR = "//"; 
	
	/**
	 * TERM_CONTENT_1 and TERM_CONTENT_2 wrap content placed between them in the wide left cell of
	 * a two-column layout. The right sidebar holds the term info macro, and a full-width section
	 * below holds the translations macro.
	 */
	public static final String TERM_CONTENT_1 = "<ac:layout><ac:layout-section ac:type='two_right_sidebar'><ac:layout-cell>";
	public static final String TERM_CONTENT_2 = "</ac:layout-cell><ac:layout-cell><p><ac:structured-macro ac:name='glossary-term-info' /></p></ac:layout-cell></ac:layout-section><ac:layout-section ac:type='single'><ac:layout-cell><p><ac:structured-macro ac:name='glossary-term-translations' /></p></ac:layout-cell></ac:layout-section></ac:layout>";
	
	/**
	 * Adds a right-aligned create-from-template button whose blueprint key begins with APP_KEY,
	 * then a rule and the term list macro.
	 */
	public static final String TERMS_CONTENT = "<p style='text-align: right;'><ac:macro ac:name='create-from-template'><ac:parameter ac:name='blueprintModuleCompleteKey'>com.alroro.atlassian.confluence.wglossary:glossary-term</ac:parameter><ac:parameter ac:name='buttonLabel'>Add term</ac:parameter><ac:parameter ac:name='templateName'>com.alroro.atlassian.confluence.wglossary:glossary-term</ac:parameter></ac:macro></p><hr /><p><ac:macro ac:name='glossary-list-terms' /></p>" ;
	
}
