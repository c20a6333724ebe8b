/*
 * Reads and writes GTDomain rows through ActiveObjects and converts them to GlossaryDomainBean for
 * the REST layer. Each domain carries an integer position. Readers key a TreeMap by it to return
 * domains in ascending order, and creation and every move rewrite all positions as 0 to n-1. Most
 * writes run inside executeInTransaction. The move operations share performDomainOrdering, which
 * loads the sorted list, lets an OrderingTransaction callback rearrange it, then renumbers and
 * saves each row.
 */
package com.alroro.atlassian.confluence.glossary.rest.Domain;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.rest.CollectionReorderer;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;

public class GlossaryDomainStore {

	
	/**
	 * Returns the first palette color, in list order, that no existing domain uses. Strings are
	 * compared exactly, so a difference in case counts as unused. Once all twelve are taken, every
	 * new domain gets the fallback at the end.
	 */
	public static String getNewDomainColor(ActiveObjects ao) {
		
		List<GlossaryDomainBean> domains = getDomains(ao);
		List<String> existingColors = new ArrayList<String>();
		
		for(GlossaryDomainBean glossaryDomainBean : domains) {
			existingColors.add(glossaryDomainBean.getColor());
		}
		
		List<String> newColors = new ArrayList<String>();
		
		newColors.add("#3572b0");
		newColors.add("#FF5630");
		newColors.add("#14892c");
		newColors.add("#f6c342");
		newColors.add("#d04437");
		newColors.add("#f691b2");
		newColors.add("#205081");
		newColors.add("#654982");
		newColors.add("#36B37E");
		newColors.add("#815b3a");
		newColors.add("#f79232");
		newColors.add("#59afe1");
		
		for(String color : newColors) {
			if(!existingColors.contains(color)) {
				return color;
			}
		}
		
		return "#091E42";
	}
	
	/**
	 * Looks up by primary key. An unknown id silently returns the domain in first position, and
	 * with no domains at all get(0) throws IndexOutOfBoundsException.
	 */
	public static GlossaryDomainBean getDomain(ActiveObjects ao, long id) {
		GTDomain[] domain = ao.find(
				GTDomain.class,
				"ID = ?",
				id
		);
		
		if (domain.length > 0) {
			return new GlossaryDomainBean(domain[0].getId(), domain[0].getName(), domain[0].getDescription(), domain[0].getColor(), domain[0].getGroups());
		}
		
		return GlossaryDomainStore.getDomains(ao).get(0);
	}
	
	/**
	 * Case-insensitive name match that returns the first entity found or null. MySQL gets the bare
	 * column name, while other databases get it as a double-quoted SQL identifier.
	 */
	public static GTDomain getDomainByName(ActiveObjects ao, String name, final DatabaseType databaseType) {
		GTDomain[] domain = null;
		
		if(DatabaseType.MYSQL.equals(databaseType)) {
			domain = ao.find(
					GTDomain.class,
					"LOWER(NAME) = LOWER(?)",
					name
			);
		} else {
			domain = ao.find(
					GTDomain.class,
					"LOWER(\"NAME\") = LOWER(?)",
					name
			);
		}
		
		if (domain.length > 0) {
			return domain[0];
		} else {
			return null;
		}
	}

	public static List<GlossaryDomainBean> getDomains(ActiveObjects ao) {
		GTDomain[] domainsEntities = ao.find(GTDomain.class);
		// The TreeMap keyed by position yields ascending order. Two rows sharing a position
		// collide, and only the last one found survives.
		Map<Integer, GlossaryDomainBean> domains = Maps.newTreeMap();
		for (GTDomain domain : domainsEntities) {
			domains.put(domain.getPos(), new GlossaryDomainBean(domain.getId(), domain.getName(), domain.getDescription(), domain.getColor(), domain.getGroups()) ) ;
		}
		return Lists.newArrayList(domains.values());
	}

	
	public static Result<GlossaryDomainBean> validateDomain(ActiveObjects ao, GlossaryDomainBean domain, String action) {
		List<GlossaryDomainBean> domains = getDomains(ao);
		Result.Builder<GlossaryDomainBean> domainBuilder = new Result.Builder<GlossaryDomainBean>();
		domainBuilder.setResult(domain);
		for (GlossaryDomainBean currDomain : domains) {
			// Name comparison is exact and case-sensitive. Under modify the domain's own row is
			// skipped, so keeping the same name is allowed. One error is added per clashing
			// domain.
			if (currDomain.getName().equals(domain.getName()) && !(action.equals("modify") && currDomain.getId().equals(domain.getId()))) {
				domainBuilder.addError("name", "You have another domain with the same name");
			}
		}
		// For modify, a null name means keep the current one, so only an empty name is rejected.
		// For add, only null is rejected and an empty name passes. Any other action string runs
		// just the duplicate check.
		if (action.equals("modify") && domain.getName() != null && domain.getName().isEmpty()) {
			domainBuilder.addError("name", "Domain name is required!");
		}
		if (action.equals("add") && domain.getName() == null) {
			domainBuilder.addError("name", "Domain name is required!");
		}
		return domainBuilder.build();
	}

	/**
	 * Copies only non-null name, description and color onto domain, mutating and returning it;
	 * groups and id are left as they are.
	 */
	public static GlossaryDomainBean mergeBeans(GlossaryDomainBean domain, GlossaryDomainBean modifications) {
		if (modifications.getName() != null) {
			domain.setName(modifications.getName());
		}
		if (modifications.getDescription() != null) {
			domain.setDescription(modifications.getDescription());
		}
		if(modifications.getColor() != null) {
			domain.setColor(modifications.getColor());
		}
		
		return domain;
	}

	
	/**
	 * Writes name, description and color. Groups and position stay as stored, and a missing id is
	 * a silent no-op that still returns the bean.
	 */
	private static GlossaryDomainBean updateDomain(final ActiveObjects ao, final GlossaryDomainBean domainBean) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
            	GTDomain[] domain = ao.find(
        				GTDomain.class,
        				"ID = ?",
        				domainBean.getId()
        				);
        		if (domain.length > 0) {
        			domain[0].setName(domainBean.getName());
        			domain[0].setDescription(domainBean.getDescription());
        			domain[0].setColor(domainBean.getColor());
        			domain[0].save();
        		}
                return null;
            }
        });
		
		return domainBean;
		
	}
	
	/**
	 * Writes only the groups string, so reviewer edits cannot overwrite name, description or
	 * color.
	 */
	public static GlossaryDomainBean updateDomainReviewers(final ActiveObjects ao, final GlossaryDomainBean domainBean) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction() {
				GTDomain[] domain = ao.find(GTDomain.class, "ID = ?", domainBean.getId());
				if (domain.length > 0) {
					domain[0].setGroups(domainBean.getGroups());
					domain[0].save();
				}
				return null;
			}
		});
		
		return domainBean;
		
	}

	
	/**
	 * A missing id does nothing. Other domains keep their positions, leaving a gap that the next
	 * create or move closes when it renumbers.
	 */
	public static void deleteDomain(final ActiveObjects ao, final Long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
            	GTDomain[] domain = ao.find(
        				GTDomain.class,
        				"ID = ?",
        				id
        				);
        		if (domain.length > 0) {
        			ao.delete(domain[0]);
        		}
                return null;
            }
        });
	}

	public static Result<GlossaryDomainBean> mergeModsIntoDomain(ActiveObjects ao, GlossaryDomainBean domain, GlossaryDomainBean modifications) {
		// Giving modifications the stored id lets validateDomain skip this domain in its
		// duplicate-name check.
		modifications.setId(domain.getId());
		Result<GlossaryDomainBean> domainResult = validateDomain(ao, modifications, "modify");
        if (domainResult.isValid()) {
        	// The validated modifications are merged into the stored bean, which is then written
        	// and becomes the result.
        	domain = mergeBeans(domain, domainResult.getResult());
        	updateDomain(ao, domain);
        	domainResult.setResult(domain);
        }
		return domainResult;
	}
	
	public static Result<GlossaryDomainBean> createNewDomainFromBean(final ActiveObjects ao, final GlossaryDomainBean domainBean) {
		Result<GlossaryDomainBean> domainResult = validateDomain(ao, domainBean, "add");
		if (domainResult.isValid()) {
			ao.executeInTransaction(new TransactionCallback<GTDomain>() {
	            public GTDomain doInTransaction() {
	            	// The list is read before the insert so the new row can be appended last, and
	            	// renumbering then gives every domain its index. Example: positions 0, 2 and 5
	            	// become 0, 1 and 2, and the new domain gets 3.
	            	List<GTDomain> sortedDomains = getSortedDomains(ao);
	            	GTDomain domain = ao.create(GTDomain.class, new DBParam("NAME", domainBean.getName()), new DBParam("DESCRIPTION", domainBean.getDescription()), new DBParam("COLOR", domainBean.getColor()));
		        	// The caller's bean receives the generated id, which createDomain relies on
		        	// for its reply. Groups are not set at creation.
		        	domainBean.setId(domain.getId());
		        	domain.save();
		        	sortedDomains.add(domain);
		        	for (GTDomain sortedDomain : sortedDomains) {
		        		sortedDomain.setPos(sortedDomains.indexOf(sortedDomain));
		        		sortedDomain.save();
		        	}
		            return domain;
	            }
	        });
		}
		return domainResult;
    }
	
	
	public static List<GTDomain> getSortedDomains(ActiveObjects ao) {
		// Same ordering and same position-collision rule as getDomains, but it returns entities
		// that callers modify and save.
		Map<Integer, GTDomain> sortedDomains = Maps.newTreeMap();
		GTDomain[] domainEntities = ao.find(GTDomain.class);
		
		for(final GTDomain domain : domainEntities) {
			sortedDomains.put(domain.getPos(), domain);
		}
		
		return Lists.newArrayList(sortedDomains.values());
	}

    /**
     * Opens no transaction itself; each public caller wraps it so the reorder and all saves commit
     * together. domainToSort stays null when no row has the given id.
     */
    private static void performDomainOrdering(final ActiveObjects ao, long id, 
    		OrderingTransaction callback) {
    	GTDomain domainToSort = null;
    	GTDomain[] domainEntities = ao.find(GTDomain.class);
    	Map<Integer, GTDomain> sortedDomains = Maps.newTreeMap();
    	
    	for(final GTDomain domain : domainEntities) {
    		sortedDomains.put(domain.getPos(), domain);
            if (domain.getId() == id) {
            	domainToSort = domain;
            }
        }
    	
    	List<GTDomain> sortedDomainsList = Lists.newArrayList(sortedDomains.values());
    	
    	// The callback reorders the list in place; its return value is ignored.
    	callback.doTransaction(sortedDomainsList, domainToSort);
    	
    	// re-index Domains
    	for (GTDomain domain : sortedDomainsList) {
    		// Each listed row gets its index as its position, e.g. a list of three gets 0, 1 and
    		// 2, which closes gaps left by deletions.
    		domain.setPos(sortedDomainsList.indexOf(domain));
    		domain.save();
    	}
    }
    
    
    /**
     * Wraps a one-step reorder in a transaction. The next three methods differ only in the
     * CollectionReorderer call they make, while moveDomainAfter also looks up its target.
     */
    public static void increaseDomainSequence(final ActiveObjects ao, final long id) {
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
		    	
		    	performDomainOrdering(ao, id, new OrderingTransaction() {
		    		public List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort) {
		    			CollectionReorderer<GTDomain> collectionReorderer = new CollectionReorderer<GTDomain>();
            			collectionReorderer.increasePosition(sortedDomains, domainToSort);
            			return sortedDomains;
            		}
		    	});
    	    	
    	    	return null;
    	    }
    	});
    }

    public static void decreaseDomainSequence(final ActiveObjects ao, final long id) {
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
		    	performDomainOrdering(ao, id, new OrderingTransaction() {
		    		public List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort) {
		    			CollectionReorderer<GTDomain> collectionReorderer = new CollectionReorderer<GTDomain>();
            			collectionReorderer.decreasePosition(sortedDomains, domainToSort);
            			return sortedDomains;
            		}
		    	});
    	    	return null;
    	    }
    	});
    }

    public static void moveToStartDomainSequence(final ActiveObjects ao, final long id) {
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
		    	performDomainOrdering(ao, id, new OrderingTransaction() {
		    		public List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort) {
		    			CollectionReorderer<GTDomain> collectionReorderer = new CollectionReorderer<GTDomain>();
            			collectionReorderer.moveToStart(sortedDomains, domainToSort);
            			return sortedDomains;
            		}
		    	});
    	    	return null;
    	    }
    	});
    }

    public static void moveToEndDomainSequence(final ActiveObjects ao, final long id) {
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
		    	performDomainOrdering(ao, id, new OrderingTransaction() {
		    		public List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort) {
		    			CollectionReorderer<GTDomain> collectionReorderer = new CollectionReorderer<GTDomain>();
            			collectionReorderer.moveToEnd(sortedDomains, domainToSort);
            			return sortedDomains;
            		}
		    	});
    	    	return null;
    	    }
    	});
    }

    public static void moveDomainAfter(final ActiveObjects ao, final long id, final long afterId) {
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
		    	performDomainOrdering(ao, id, new OrderingTransaction() {
		    		public List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort) {
		    			CollectionReorderer<GTDomain> collectionReorderer = new CollectionReorderer<GTDomain>();
            			// The target is looked up separately because the callback receives only
            			// the domain being moved.
            			GTDomain[] afterDomain = ao.find(
            					GTDomain.class,
        						"ID = ?",
        						afterId
        				);
            			if (afterDomain.length > 0) {
            				collectionReorderer.moveToPositionAfter(sortedDomains, domainToSort, afterDomain[0]);
            			} else {
            				// An after id with no row moves the domain to the start instead of
            				// failing.
            				collectionReorderer.moveToStart(sortedDomains, domainToSort);
            			}
            			return sortedDomains;
            		}
		    	});
    	    	return null;
    	    }
    	});
    }
    
    /**
     * Callback for performDomainOrdering. It must rearrange sortedDomains in place, because the
     * returned list is never read.
     */
    public static interface OrderingTransaction {
    	List<GTDomain> doTransaction(List<GTDomain> sortedDomains, GTDomain domainToSort);
    }

	
	/**
	 * Deletes every domain row one by one with no transaction wrapper, then calls flushAll on
	 * ActiveObjects. No positions need renumbering since no rows remain.
	 */
	static void deleteAllDomains(final ActiveObjects ao) {
		GTDomain[] domains = ao.find(GTDomain.class);
        for(GTDomain domain : domains) {
            ao.delete(domain);
        }
        ao.flushAll();
	}
    
}
