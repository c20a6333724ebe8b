/*
 * ActiveObjects entity with a long auto-increment ID and no @Table annotation, so its table name
 * comes from the interface name. Each row holds a position, name, description, color and accepted
 * flag.
 */
package com.alroro.atlassian.confluence.glossary.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface GTStatus  extends RawEntity<Long>  {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
    long getId();
	
    void setPos(int pos);  

    int getPos();  

    String getName(); 

    void setName(String name); 
	
    String getDescription(); 

    void setDescription(String description); 
	
    String getColor(); 

    void setColor(String color); 
	
    void setAccepted(boolean accepted) ;

    boolean getAccepted();
	
}
