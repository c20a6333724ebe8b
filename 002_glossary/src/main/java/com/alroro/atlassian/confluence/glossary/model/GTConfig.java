/*
 * ActiveObjects entity stored in table GTConfig with one row per space key, which is the non-null
 * primary key column SPACE_KEY. Almost every setting is a free-form String column; PageNb is an
 * int and DefaultConfigSpace a boolean. @Preload makes ActiveObjects fetch all columns when a row
 * is loaded instead of on first access.
 */
package com.alroro.atlassian.confluence.glossary.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

@Table("GTConfig")
@Preload
public interface GTConfig extends RawEntity<Integer>  {
	
	/**
	 * The key is supplied by the caller, not generated, so a row must be created with its space
	 * key set, and a second row with the same key collides with the primary key.
	 */
	@NotNull
	@PrimaryKey("SPACE_KEY")
	 String getSpaceKey();
	 
	 void setSpaceKey(String spaceKey);
	
	
	 String getHDomain(); 
	
	 void setHDomain(String hDomain); 
	
	
	 String getHMethod(); 
	 
	 void setHMethod(String hMethod); 
	
	
	 String getHColor();  
	
	 void setHColor(String hColor);  
	
	
	 String getHBgColor(); 
	
	 void setHBgColor(String hBgColor);  

	 String getAutoH();  
	
	 void setAutoH(String autoH); 
		

	
	 String getDisplayOrder(); 
	
	 void setDisplayOrder(String displayOrder);  		
		
	
	 String getEnabledSpaces(); 
	
	 void setEnabledSpaces(String enabledSpaces);  		
	
	
	 String getGrantedGroups(); 
	 
	 void setGrantedGroups(String grantedGroups);  		
				
	
	 String getDefaultSpace(); 
	
	 void setDefaultSpace(String defaultSpace);  		

	
	 String getHCase(); 
	
	 void setHCase(String hCase);  		
		
	
	 String getMultiDomains(); 
	
	 void setMultiDomains(String multiDomains);  
	
	 
	 String getExcludedTerms(); 
	 
	 /**
	  * The column name follows the accessor name ExcludedTerms, not the setter's parameter name.
	  */
	 void setExcludedTerms(String multiExcludedTerms);  	

	 String getEnabledLanguages(); 
	 
	 void setEnabledLanguages(String enabledLanguages);  		
		
	 
	 String getGlossaryManagers(); 
	 
	 void setGlossaryManagers(String glossaryManagers);
	

	 String getHDisabledSpaces(); 
	
	 void setHDisabledSpaces(String hDisabledSpaces);  		
	

	 int getPageNb(); 
	
	 void setPageNb(int pageNb);  			
	
	 String getLimitTermContent(); 
	 
	 void setLimitTermContent(String limitTermContent);
	 
	 String getHAutoHover(); 
	 
	 void setHAutoHover(String hAutoHover);
	 
	 String getHightFromSpaces();
	 
	 void setHightFromSpaces(String hightFromSpaces);
	 
	 boolean getDefaultConfigSpace();
	 
	 void setDefaultConfigSpace(boolean defaultConfigSpace);
}
