package com.alroro.atlassian.confluence.glossary.actions.export;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermFullDisplayBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;

/**
 * Resource for exportation of terms and page as CSV or excel file
 */
@Path("/export")
public class CsvExportRestResource {

	CacheControl cacheControl;

	private final ActiveObjects ao;
	private final PageManager pageManager;
	private final ServletManager servletManager;

	public CsvExportRestResource(ActiveObjects ao, PageManager pageManager, ServletManager servletManager) {
        this.ao = ao;
        this.pageManager = pageManager;
        this.servletManager = servletManager;

        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

	/**
	 * Rest endpoint to download terms as excel with all attributes.
	 * @return excel file with terms and attributes (no definition)
	 */
	@GET
    @Path("glossary.xls")
    @Produces("application/octet-stream")
	public Response getTermsMetadataAsXLSFile() {

		// Only glossary managers get the file; anyone else receives a 200 response whose body is
		// the plain text "Permission denied", not an error status.
		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		// The definition column is left empty here, and terms are loaded with their XML markup.
		return Response.ok(buildExcelExport(false, true).toByteArray(), "application/octet-stream").cacheControl(cacheControl).build();
	}
	
	/**
	 * Rest endpoint to download terms as excel with all attributes and definitions.
	 * @return excel file with terms and attributes and xml definition
	 */
	@GET
    @Path("glossary-terms-definition.xls")
    @Produces("application/octet-stream")
	public Response getTermsDefinitionAsXLSFile() {
		
		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		// Definitions are written with the XML markup they were loaded with.
		return Response.ok(buildExcelExport(true, true).toByteArray(), "application/octet-stream").cacheControl(cacheControl).build();
	}
	
	/**
	 * Rest endpoint to download terms as excel with all attributes and definitions.
	 * @return excel file with terms and attributes and definition without xml markup
	 */
	@GET
    @Path("glossary-terms-definition-without-xmlmarkup.xls")
    @Produces("application/octet-stream")
	public Response getTermsDefinitionWithoutMarkupAsXLSFile() {

		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		// Terms are loaded without XML markup, so the definition cells hold plain text.
		return Response.ok(buildExcelExport(true, false).toByteArray(), "application/octet-stream").cacheControl(cacheControl).build();
	}

	/**
	 * Rest endpoint to download terms as csv with all attributes.
	 * @return csv file with terms and attributes (no definition)
	 */
	@GET
	@Path("glossary.csv")
    @Produces("application/octet-stream")
	public Response getTermsMetadataAsCSVFile() {
		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		// The definition column is written as an empty quoted field.
		return Response.ok(buildExport(false,true), "application/octet-stream").cacheControl(cacheControl).build();
	}
	
	/**
	 * Rest endpoint to download terms as csv with all attributes and definitions.
	 * @return csv file with terms and attributes and definition without xml markup
	 */
	@GET
	@Path("glossary-terms-definition-without-xmlmarkup.csv")
    @Produces("application/octet-stream")
	public Response getTermsDefinitionWithoutMarkupAsCSVFile() {
		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		return Response.ok(buildExport(true,false), "application/octet-stream").cacheControl(cacheControl).build();
	}
	
	/**
	 * Rest endpoint to download terms as csv with all attributes and definitions.
	 * @return csv file with terms and attributes and xml definition
	 */
	@GET
	@Path("glossary-terms-definition.csv")
    @Produces("application/octet-stream")
	public Response getTermsDefinitionAsCSVFile() {
		boolean hasPermission = servletManager.hasGlossaryManagerPermission();
		if (!hasPermission)
			return Response.ok("Permission denied").build();

		return Response.ok(buildExport(true,true), "application/octet-stream").cacheControl(cacheControl).build();
	}

	/**
	 * Build a string to export as a file
	 * @param addDef true if add definition.
	 * @param addXMLMarkup true if the terms are loaded with their XML markup
	 * @return An inputStream with the terms to export
	 */
	private InputStream buildExport(boolean addDef, boolean addXMLMarkup) {

		// A null list yields an empty stream rather than a header-only file.
		List<TermFullDisplayBean> terms = TermStore.getAllTerms(ao, pageManager, addXMLMarkup); 
		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
		InputStream is = null;

		if (terms != null) {
			try {
				// The buffer is never cleared, so each term's line is appended after the header
				// and all earlier lines. The stream built after the last term therefore holds the
				// whole file.
				StringBuffer oneLine = new StringBuffer("'Term name','Page id','Spacekey','Definition','Language','Domain name','status','creator', 'synonyms','abbreviations','forms','translations','labels','Owner username'\r\n");
				is = new ByteArrayInputStream(oneLine.toString().getBytes("UTF-8"));

				for (TermFullDisplayBean term : terms) {
					oneLine.append(term.getName());
					oneLine.append(",");
					oneLine.append(term.getPageId());
					oneLine.append(",");
					oneLine.append(term.getSpaceKey());
					oneLine.append(",");
					String cleanDefinition = "";
					if (addDef) {
						// Line breaks are removed and double quotes become single quotes so the
						// definition fits in one double-quoted field.
						cleanDefinition = term.getDefinition().replace("\n","").replace("\r","").replace("\"", "'");
					}
					oneLine.append("\"" + cleanDefinition + "\"");
					oneLine.append(",");
					oneLine.append(term.getLanguage());
					oneLine.append(",");
					// In multi-domain mode the primary domain comes first, then the secondary
					// domains, all inside one quoted field because they contain commas. For
					// example, "Finance, Legal, HR".
					if (glossaryMultiDomains.equals("true")){
						if (term.getSecondaryDomains() != null) {
							List<String> listDomainName = new ArrayList<String>();
							for (GlossaryDomainBean domainBean : term.getSecondaryDomains()){
								listDomainName.add(domainBean.getName());
							}
							oneLine.append("\"" + term.getDomain().getName() + ", " + StringUtils.createCommaSeperatedString(listDomainName)+ "\"");
						} else  {
							// In multi-domain mode the primary domain is assumed to be non-null;
							// only the single-domain branch falls back when it is null.
							oneLine.append(term.getDomain().getName());
						}
					} else {
						if (term.getDomain() != null) {
							oneLine.append(term.getDomain().getName());
						}else {
							// A term without a domain is shown under the first domain returned by
							// the store, so at least one domain must exist.
							oneLine.append(GlossaryDomainStore.getDomains(ao).get(0).getName());
						}
					}
					oneLine.append(",");
					oneLine.append(term.getStatus().getName());
					oneLine.append(",");
					oneLine.append(term.getCreator());
					oneLine.append(",");
					oneLine.append(getStringFromSet(term.getSynonyms()));
					oneLine.append(",");
					oneLine.append(getStringFromSet(term.getAbbreviations()));
					oneLine.append(",");
					oneLine.append(getStringFromSet(term.getForms()));
					oneLine.append(",");
					LinkedHashSet<String> translationsList = new LinkedHashSet<String>();
					if (term.getTranslations() != null) {
						for (String translationPageId : term.getTranslations()) {
							if (!translationPageId.isEmpty()){
								// Every non-empty entry must be numeric, or Long.valueOf throws
								// NumberFormatException and the whole export fails.
								long id = Long.valueOf(translationPageId);
								Page page = pageManager.getPage(id);
								// Translations whose page no longer exists are dropped. The
								// LinkedHashSet removes duplicate titles and keeps their
								// first-seen order.
								if (page != null)
									translationsList.add(page.getDisplayTitle());
							}
						}
					}
					oneLine.append(getStringFromSet(translationsList));
					oneLine.append(",");
					oneLine.append(getStringFromSet(term.getLabels()));
					oneLine.append(",");
					oneLine.append((term.getOwnerName() != null) ? term.getOwnerName() : "");

					is = new ByteArrayInputStream(oneLine.append("\r\n").toString().getBytes("UTF-8"));

				}

			} catch (UnsupportedEncodingException e) {
				is = new ByteArrayInputStream(terms.toString().getBytes());
			}

		} else {
			is = new ByteArrayInputStream("".getBytes());
		}

		return is;
	}


	/**
	 * Return the set of String as a string, containing all the strings of the initial set comma seperated. 
	 * If the set is null, it return an empty String.
	 * @param set the set of string.
	 * @return a string with values of the set, comma seperated.
	 */
	private String getStringFromSet(LinkedHashSet<String> set) {
		// A null set gives an empty field, while a non-empty set becomes one double-quoted,
		// comma-joined field, for example "a,b".
		if (set == null)
			return "";
		
		// A set holding the literal string "null" produces an empty field, even if it also holds
		// real values.
		if (set.contains("null"))
			return "";
		
		return "\"" + String.join(",", set) + "\"";
	}


	/**
	 * Build an excel file containing the glossary and return an outputstream object
	 * @return outputstream object.
	 */
	private ByteArrayOutputStream buildExcelExport(boolean addDef, boolean addXMLMarkup) {
		// This order sets the column positions; each data row below must write its cells in
		// exactly the same order.
		List<String> columns = new ArrayList<String>();
		columns.add("Name");
		columns.add("Page id");
		columns.add("Spacekey");
		columns.add("Definition");
		columns.add("Language");
		columns.add("Domain name");
		columns.add("Status");
		columns.add("Creator");
		columns.add("Synonyms");
		columns.add("Abbreviations");
		columns.add("Forms");
		columns.add("Translations");
		columns.add("Labels");
		columns.add("Owner username");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("Glossary_export");

		// create font style for title cells.
		Font headerFont = workbook.createFont();
		headerFont.setBold(true);
		headerFont.setFontHeightInPoints((short) 12);
		headerFont.setColor(IndexedColors.DARK_BLUE.getIndex());

		// create lightweight cell style for title cells.
		CellStyle headerCellStyle = workbook.createCellStyle();
		headerCellStyle.setFont(headerFont);

		// write header.
		Row headerRow = sheet.createRow(0);

		// fill title cells with title values and style. the index enumerated
		// titles must be match column index header of given titles.
		for (int i = 0; i < columns.size(); i++) {
			Cell cell = headerRow.createCell(i);
			cell.setCellValue(columns.get(i));
			cell.setCellStyle(headerCellStyle);
		}

		int rowNum = 1;
		
		List<TermFullDisplayBean> terms = TermStore.getAllTerms(ao, pageManager, addXMLMarkup);
		String glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);
		
		// Unlike the CSV path, a null term list here throws NullPointerException.
		for (TermFullDisplayBean term : terms){
			Row row = sheet.createRow(rowNum++);
			int cellnum = 0;
			// Name
			row.createCell(cellnum++).setCellValue(term.getName());

			// Page id
			row.createCell(cellnum++).setCellValue(term.getPageId());

			// Spacekey
			row.createCell(cellnum++).setCellValue(term.getSpaceKey());

			// Definition
			if (addDef) {
				row.createCell(cellnum++).setCellValue(term.getDefinition());
			} else {
				// An empty cell still moves cellnum forward, which keeps later values under their
				// headers.
				row.createCell(cellnum++).setCellValue("");
			}

			// Language
			row.createCell(cellnum++).setCellValue(term.getLanguage());

			// Domain name
			if (glossaryMultiDomains.equals("true")){
				if (term.getSecondaryDomains() != null) {
					List<String> listDomainName = new ArrayList<String>();
					for (GlossaryDomainBean domainBean : term.getSecondaryDomains()){
						listDomainName.add(domainBean.getName());
					}
					// Secondary domains follow the primary domain in a single cell, separated by
					// commas.
					row.createCell(cellnum++).setCellValue(term.getDomain().getName() + ", " + StringUtils.createCommaSeperatedString(listDomainName));
				} else  {
					row.createCell(cellnum++).setCellValue(term.getDomain().getName());
				}
			} else {		
				if (term.getDomain() != null) {
					row.createCell(cellnum++).setCellValue(term.getDomain().getName());
				}else {
					row.createCell(cellnum++).setCellValue(GlossaryDomainStore.getDomains(ao).get(0).getName());
				}
			}

			// status
			row.createCell(cellnum++).setCellValue(term.getStatus().getName());

			// creator
			row.createCell(cellnum++).setCellValue(term.getCreator());

			// synonyms
			row.createCell(cellnum++).setCellValue(getStringFromSet(term.getSynonyms()));

			// abbreviations
			row.createCell(cellnum++).setCellValue(getStringFromSet(term.getAbbreviations()));

			// Forms
			row.createCell(cellnum++).setCellValue(getStringFromSet(term.getForms())); 
			
			// Translations
			LinkedHashSet<String> translationsList = new LinkedHashSet<String>();
			if (term.getTranslations() != null) {
				for (String translationPageId : term.getTranslations()) {
					if (!translationPageId.isEmpty()){
						long id = Long.valueOf(translationPageId);
						Page page = pageManager.getPage(id);
						if (page != null)
							translationsList.add(page.getDisplayTitle());
					}
				}
			}
			// Set values are wrapped in double quotes even in the Excel cells, because
			// getStringFromSet adds them.
			row.createCell(cellnum++).setCellValue(getStringFromSet(translationsList)); 
			
			// Labels
			row.createCell(cellnum++).setCellValue(getStringFromSet(term.getLabels()));
			
			// Owner name
			row.createCell(cellnum++).setCellValue((term.getOwnerName() != null) ? term.getOwnerName() : ""); 
		}

		// resize columns size according to content, 
		// this has to be done after rows creation.
		for (int c = 0; c < columns.size(); c++) {
			// Auto-sizing measures the existing cell contents, so it only works after all rows are
			// written.
			sheet.autoSizeColumn(c);
		}

		// write workbook content in outputstream.
		try {
			// If the write fails, the exception is only printed, and the response carries whatever
			// bytes were written, possibly none.
			workbook.write(out);
			workbook.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

}
