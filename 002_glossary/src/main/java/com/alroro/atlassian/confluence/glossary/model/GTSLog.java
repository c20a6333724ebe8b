/*
 * ActiveObjects entity stored in table GSLog, not in a table named after the interface, with an
 * auto-increment ID. Each row records, for a term id and space key, a from and a to status id
 * together with a comment, creator name and creation date.
 */
package com.alroro.atlassian.confluence.glossary.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

@Table("GSLog")
@Preload
public interface GTSLog extends RawEntity<Integer> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	Integer getId();
	
	@NotNull
	long getTermId();

	void setTermId(long termId);
	
	@NotNull
	String getSpaceKey();

	void setSpaceKey(String spaceKey);
	
	void setFromStatusId(long fromStatusId);
	
	long getFromStatusId();
	
	void setToStatusId(long toStatusId);
	
	long getToStatusId();
	
	String getComment();

	void setComment(String comment);
	 
	String getCreatorName();

	void setCreatorName(String creatorName);
	
	Date getCreationDate();

	void setCreationDate(Date creationDate);

}
