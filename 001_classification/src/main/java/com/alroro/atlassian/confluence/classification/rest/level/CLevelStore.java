/*
 * Stores classification levels through ActiveObjects, using only static methods. Readers turn
 * CLevel rows into CLevelBean lists ordered by stored position. Writers validate a bean first and
 * return a failed Result without writing anything; otherwise they create, update, reorder, disable
 * or delete rows inside a transaction. Every reorder goes through performLevelOrdering, which
 * loads all rows, lets an OrderingTransaction callback rearrange them with CollectionReorderer,
 * then writes the list indexes back as positions. No state is kept between calls beyond the
 * database reached through the ActiveObjects that each method receives.
 */
package com.alroro.atlassian.confluence.classification.rest.level;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.MultimapBuilder;
import com.alroro.atlassian.confluence.classification.model.CLevel;
import com.alroro.atlassian.confluence.glossary.rest.CollectionReorderer;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;

/**
 * Levels are ordered by their stored position. Every reader here sorts by that position through a
 * TreeMap, so gaps between positions are tolerated, but two levels sharing a position collapse to
 * one entry, with the later one read winning. An add and a reorder therefore renumber every level,
 * disabled ones too, and a reorder keeps levels that share a position.
 */
public class CLevelStore {
	
	/**
	 * With status true this returns the active levels, with false the disabled ones. Each bean
	 * also carries a LevelPreviewBean built from the same id, name and colours. For example, rows
	 * at positions 5, 0 and 2 come back in the order 0, 2, 5.
	 */
	public static List<CLevelBean> getLevels(final ActiveObjects ao, boolean status) {
		
		CLevel[] levelsEntities = ao.find(CLevel.class,"STATUS = ?", status);
		
		Map<Integer, CLevelBean> levels = Maps.newTreeMap();
		
		for(CLevel level : levelsEntities) {
			levels.put(level.getPos(), new CLevelBean(level.getId(), level.getName(), 
					level.getDescription(), level.getColorText(), level.getColorBg(),
					new LevelPreviewBean(level.getId(), level.getName(), level.getColorText(), level.getColorBg())));
		}
		
		return Lists.newArrayList(levels.values());
	}
	
	public static List<CLevelBean> getAllLevels(final ActiveObjects ao) {
		
		// No status filter here, so active and disabled levels are interleaved by their shared
		// position sequence.
		CLevel[] levelsEntities = ao.find(CLevel.class);
		
		Map<Integer, CLevelBean> levels = Maps.newTreeMap();
		
		for(CLevel level : levelsEntities) {
			levels.put(level.getPos(), new CLevelBean(level.getId(), level.getName(), 
					level.getDescription(), level.getColorText(), level.getColorBg(),
					new LevelPreviewBean(level.getId(), level.getName(), level.getColorText(), level.getColorBg())));
		}
		
		return Lists.newArrayList(levels.values());
	}
	
	public static CLevelBean getLevel(final ActiveObjects ao, long id) {
		CLevel[] level = ao.find(CLevel.class, "ID = ?", id);

		if (level.length > 0) {
			// This bean is built without a preview bean, unlike the fallback below, which comes
			// from getLevels and does carry one.
			return new CLevelBean(level[0].getId(), level[0].getName(), level[0].getDescription(),
					level[0].getColorText(), level[0].getColorBg());
		}
		
		// Unknown id: fall back to the first active level, or null when there is none
		List<CLevelBean> levels = getLevels(ao, true);
		return levels.isEmpty() ? null : levels.get(0);
	}
	
	/**
	 * The result always carries the submitted bean, even when errors are added. The duplicate-name
	 * check compares against the other active levels only, so a disabled level's name can be reused
	 * and a level may keep its own name.
	 */
	public static Result<CLevelBean> validateLevel(final ActiveObjects ao, CLevelBean level, String action) {
		List<CLevelBean> levels = getLevels(ao, true);
		
		Result.Builder<CLevelBean> levelBuilder = new Result.Builder<CLevelBean>();
		
		levelBuilder.setResult(level);
		
		for(CLevelBean currLevel : levels) {
			// On add, the bean's id is still null, so any active level with the same name counts
			// as a duplicate. On modify, the caller copies the id in first, so the level itself is
			// skipped. The comparison is case-sensitive, and one error is added per matching
			// level.
			if(currLevel.getName().equals(level.getName()) && !currLevel.getId().equals(level.getId())) {
				levelBuilder.addError("name", "You have another level with the same name");
			} 
		}
		
		// A null name on modify means "keep the current name" in mergeBeans, so only an empty
		// string is rejected here. On add, only null is rejected; an empty name is not checked.
		if(action.equals("modify")) {
			if(level.getName() != null && level.getName().isEmpty())
				levelBuilder.addError("name", "Level name is required!");
		}
		
		if(action.equals("add")) {
			if(level.getName() == null)
				levelBuilder.addError("name", "Level name is required!");
		}
		
		return levelBuilder.build();
	}
	
	/**
	 * Mutates and returns level itself. Each non-null field of modifications overwrites the same
	 * field, and null fields leave it as it was; the id is never copied. Example: a level named
	 * "Secret" with description "x", merged with {name null, description "y"}, keeps "Secret" and
	 * gets "y".
	 */
	public static CLevelBean mergeBeans(final CLevelBean level, final CLevelBean modifications) {
		if(modifications.getName() != null)
			level.setName(modifications.getName());
		if(modifications.getDescription() != null)
			level.setDescription(modifications.getDescription());
		if(modifications.getColorText() != null)
			level.setColorText(modifications.getColorText());
		if(modifications.getColorBg() != null)
			level.setColorBg(modifications.getColorBg());
		return level;
	}
	
	/**
	 * Writes name, description and both colours, but never the position or status. If no row has
	 * the bean's id, nothing is saved, yet the bean is still returned as if it had been.
	 */
	private static CLevelBean updateLevel(final ActiveObjects ao, final CLevelBean levelBean) {
		ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
        		CLevel[] level = ao.find(CLevel.class, "ID = ?", levelBean.getId());

        		if (level.length > 0) {
        			level[0].setName(levelBean.getName());
        			level[0].setDescription(levelBean.getDescription());
        			level[0].setColorText(levelBean.getColorText());
        			level[0].setColorBg(levelBean.getColorBg());
        			level[0].save();
        		}

                return null;
            }
        });
		
		return levelBean;
	}
	
	public static Result<CLevelBean> mergeModsIntoLevel(final ActiveObjects ao, CLevelBean level, CLevelBean modifications) {
		// The id must be set before validation so the duplicate-name check skips the level being
		// edited.
		modifications.setId(level.getId());
        Result<CLevelBean> levelResult = validateLevel(ao, modifications, "modify");
		
		if(levelResult.isValid()) {

			// Only the fields present in the modifications replace values in the stored level. The
			// full merged bean is then written, so absent fields are saved with their existing
			// values.
			level = mergeBeans(level, levelResult.getResult());
			updateLevel(ao, level);
			// On success the result holds the merged level. On failure it keeps the modifications
			// bean that carries the errors.
			levelResult.setResult(level);
		}
		
		return levelResult;
	}
	
	/**
	 * Validation happens before the transaction, so an invalid bean creates no row. On success,
	 * levelBean receives the generated id.
	 */
	public static Result<CLevelBean> createNewLevelFromBean(final ActiveObjects ao, final CLevelBean levelBean) {
		final Result<CLevelBean> levelResult = validateLevel(ao, levelBean, "add");
		
		if(levelResult.isValid()) {
			ao.executeInTransaction(new TransactionCallback<CLevel>()
	        {
	            @Override
	            public CLevel doInTransaction()
	            {
	            	// Read before create, so the new row is not in this list and is appended
	            	// exactly once below. Disabled levels are in it too, so no two keep one position.
	            	List<CLevel> sortedLevels = getSortedLevels(ao);
	            	
	                // No position is given at creation; the renumbering loop below assigns it.
	                CLevel level = ao.create(CLevel.class, new DBParam("NAME", levelBean.getName()), 
	                		new DBParam("DESCRIPTION", levelBean.getDescription()),
	                		new DBParam("COLOR_TEXT", levelBean.getColorText()),
	                		new DBParam("COLOR_BG", levelBean.getColorBg()));
	                		
                	// New levels start active.
                	level.setStatus(true);
                	levelBean.setId(level.getId());
	                level.save();
	                
	                // New level goes last; positions of all levels are renumbered from 0
		            sortedLevels.add(level);
		            for (CLevel sortedLevel : sortedLevels) {
		            	// indexOf supplies the new position. Example: existing positions 0, 3 and
		            	// 7 plus the new level become 0, 1, 2 and 3.
		            	sortedLevel.setPos(sortedLevels.indexOf(sortedLevel));
		            	sortedLevel.save();
		            }
	                
	                return level;
	            }
	        });
		}
		
		return levelResult;
	}
	
	/**
	 * Returns every level entity, disabled ones too, not beans, so callers can change their position
	 * and save them. Levels that share a position all stay in the list.
	 */
	private static List<CLevel> getSortedLevels(final ActiveObjects ao) {
		// Tree keys sort by position. Array-list values keep every level that shares a position,
		// in the order find returned them, instead of collapsing them as the TreeMap readers do.
		ListMultimap<Integer, CLevel> sortedLevels = MultimapBuilder.treeKeys().arrayListValues().build();
		
		CLevel[] levelEntities = ao.find(CLevel.class);
		
		for(CLevel level : levelEntities) {
			sortedLevels.put(level.getPos(), level);
		}
		
		return Lists.newArrayList(sortedLevels.values());
	}
	
	/**
	 * Returns active levels only, as beans without a preview. Levels sharing a position collapse
	 * to one, as in getLevels.
	 */
	public static List<CLevelBean> getSortedLevelsToRender(final ActiveObjects ao) {
		Map<Integer, CLevel> sortedLevels = Maps.newTreeMap();
		
		CLevel[] levelEntities = ao.find(CLevel.class,"STATUS = ?", true);
		
		for(CLevel level : levelEntities) {
			sortedLevels.put(level.getPos(), level);
		}
		
		List<CLevel> cLevelsResults = Lists.newArrayList(sortedLevels.values());
		
		List<CLevelBean> cLevelsBeans = new ArrayList<CLevelBean>();
		
		for(CLevel cLevel : cLevelsResults) {
			cLevelsBeans.add(new CLevelBean(cLevel.getId(), cLevel.getName(), 
					cLevel.getDescription(), cLevel.getColorText(), cLevel.getColorBg()));
		}
		
		return cLevelsBeans;
	}
	
	/**
	 * Must run inside the caller's transaction. It loads every level, including disabled ones, so
	 * the renumbering spans both; levels that share a position all stay in the list. If the id is
	 * unknown, levelToSort is null when it reaches the callback.
	 */
	private static void performLevelOrdering(final ActiveObjects ao, long id, final OrderingTransaction callback) {
		CLevel levelToSort = null;
		
		CLevel[] levelEntities = ao.find(CLevel.class);
		
		ListMultimap<Integer, CLevel> sortedLevels = MultimapBuilder.treeKeys().arrayListValues().build();
		
		for(CLevel level : levelEntities) {
			sortedLevels.put(level.getPos(), level);
			// The level to move is picked up during the same scan that builds the order. It stays
			// null when no row has this id.
			if(level.getId() == id)
				levelToSort = level;
		}
		
		List<CLevel> sortedLevelsList = Lists.newArrayList(sortedLevels.values());

		// The callback must rearrange sortedLevelsList in place. Its return value is ignored, and
		// the loop below reads this same list.
		callback.doTransaction(sortedLevelsList, levelToSort);
		
		// Persist the new order as consecutive positions
        for (CLevel level : sortedLevelsList) {
        	// Example: levels A, B, C reordered to C, A, B are saved as C=0, A=1, B=2, which
        	// closes any earlier gaps.
        	level.setPos(sortedLevelsList.indexOf(level));
        	level.save();
		}
	}
	
	/**
	 * The four move methods differ only in which CollectionReorderer call they make. Each runs the
	 * read, reorder and renumber inside one transaction, so a partial order is never left saved.
	 */
	public static void increaseLevelSequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	performLevelOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort) {
						CollectionReorderer<CLevel> collectionReorderer = new CollectionReorderer<CLevel>();
						collectionReorderer.increasePosition(sortedLevels, levelToSort);
						return sortedLevels;
					}
				});
                
                return null;
            }
        });
	}
	
	public static void decreaseLevelSequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	performLevelOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort) {
						CollectionReorderer<CLevel> collectionReorderer = new CollectionReorderer<CLevel>();
						collectionReorderer.decreasePosition(sortedLevels, levelToSort);
						return sortedLevels;
					}
				});
                
                return null;
            }
        });
	}
	
	public static void moveToStartLevelSequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	performLevelOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort) {
						CollectionReorderer<CLevel> collectionReorderer = new CollectionReorderer<CLevel>();
						collectionReorderer.moveToStart(sortedLevels, levelToSort);
						return sortedLevels;
					}
				});
                
                return null;
            }
        });
	}
	
	public static void moveToEndLevelSequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	performLevelOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort) {
						CollectionReorderer<CLevel> collectionReorderer = new CollectionReorderer<CLevel>();
						collectionReorderer.moveToEnd(sortedLevels, levelToSort);
						return sortedLevels;
					}
				});
                
                return null;
            }
        });
	}
	
	public static void moveLevelAfter(final ActiveObjects ao, final long id, final long afterId) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	performLevelOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort) {
						CollectionReorderer<CLevel> collectionReorderer = new CollectionReorderer<CLevel>();
						// The anchor level is looked up by afterId. If no row has that id, the
						// level is moved to the start instead.
						CLevel[] afterLevel = ao.find(CLevel.class, "ID = ?", afterId);
				        if (afterLevel.length > 0) {
				        	collectionReorderer.moveToPositionAfter(sortedLevels, levelToSort, afterLevel[0]);
				        } else {
				        	collectionReorderer.moveToStart(sortedLevels, levelToSort);
				        }
						return sortedLevels;
					}
				});
                
                return null;
            }
        });
	}
	
	/**
	 * Deleting leaves a gap in the positions. The next add or reorder closes it, because both
	 * renumber from 0. An unknown id is a no-op.
	 */
	public static void deleteLevel(final ActiveObjects ao, final Long id) {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
        		CLevel[] level = ao.find(CLevel.class, "ID = ?", id);

        		if (level.length > 0) {
        			ao.delete(level[0]);
        		}

                return null;
            }
        });
	}
	
	/**
	 * Disables a level, or re-enables it when status is true. Positions are not touched.
	 */
	public static void setLevelStatus(final ActiveObjects ao, final Long id, final boolean status) {
        // A disabled level keeps its position, so it stays in the order seen by getAllLevels and
        // by every reorder. An unknown id changes nothing.
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
        		CLevel[] level = ao.find(CLevel.class, "ID = ?", id);

        		if (level.length > 0) {
		        	level[0].setStatus(status);
		        	level[0].save();
        		}

                return null;
            }
        });
	}
	
	/**
	 * Receives the full position-sorted list, disabled levels included, and the level to move,
	 * which may be null. Implementations must change the given list in place, because
	 * performLevelOrdering renumbers from that list rather than from the returned one.
	 */
	public interface OrderingTransaction {
		List<CLevel> doTransaction(List<CLevel> sortedLevels, CLevel levelToSort);
	}
}
