/*
 * ActiveObjects entity in table GTMetaConfig holding two boolean switches, OwnerEnabled and
 * SourceEnabled, for each space key, which is its non-null primary key.
 */
package com.alroro.atlassian.confluence.glossary.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

@Table("GTMetaConfig")
@Preload
public interface GTMetaConfig extends RawEntity<Integer>  {
	
	@NotNull
	@PrimaryKey("SPACE_KEY")
	 String getSpaceKey();
	 
	 void setSpaceKey(String spaceKey);
	
	 boolean getOwnerEnabled(); 
	
	 void  setOwnerEnabled(boolean ownerEnabled); 
	
	 boolean getSourceEnabled();  
	
	 void setSourceEnabled(boolean sourceEnabled); 
	
	
}
