package com.alroro.atlassian.confluence.classification.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * A global classification level. Created with name, description and colours only; status and
 * position are set after creation, so neither column refuses a null.
 */
@Preload
public interface CLevel extends RawEntity<Integer> {
	
	/**
	 * Integer key, matching RawEntity<Integer> and the boxed id of CLevelBean.
	 */
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	Integer getId();
	
	/**
	 * Place of the level in the global order that CLevelMoveBean requests change.
	 */
	void setPos(int pos);
	
	int getPos();
	
	String getName();
	
	void setName(String name);
	
	String getDescription();
	
	void setDescription(String description);
	
	String getColorText();
	
	void setColorText(String colorText);
	
	String getColorBg();
	
	void setColorBg(String colorBg);
	
	/**
	 * True when the level is active, false when disabled.
	 */
	boolean getStatus();
	
	void setStatus(boolean status);
	
}
